/*
 * Single shared object that gives a Unity game access to Amazon in-app purchasing. Unity calls its
 * public methods to start requests. Results arrive later through AmazonIAPPurchasingListener,
 * which calls the response methods here, and those send JSON strings to a named Unity game object.
 * SetUnityActivity must run before any request, because it registers the listener. The target
 * object name is static and shared, and stays "AmazonIAP" until SetCallBackGameObjectName changes
 * it.
 */
package com.calvotor.devtech.amazoniap;

import android.util.Log;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class IAPMain {

	UnityPlayerActivity app_activity;

	private static String GameObjName = "AmazonIAP";

	private static final String TAG = "AmazonIAP";

	private IAPMain() {
	}

	private static IAPMain _iapmain;

	/**
	 * Creates the instance on the first call and returns that same one on every later call; the
	 * return type is Object.
	 */
	public static Object CreateInstance() {
		if (_iapmain == null) {
			_iapmain = new IAPMain();
		}
		return _iapmain;
	}

	public void SetUnityActivity(UnityPlayerActivity msgBackActivity) {
		this.app_activity = msgBackActivity;

		// Create the listener
		final AmazonIAPPurchasingListener purchasingListener = new AmazonIAPPurchasingListener(
				this);

		// Register the listener
		PurchasingService.registerListener(app_activity.getApplicationContext(),
				purchasingListener);
		// Asking for user data right after registering makes Unity receive recvUserDataResponse
		// once the service answers.
		PurchasingService.getUserData();
	}

	public static class Products {
		List<Product> list;
	}

	public void getItemDetails(String ids) {
		try {
			Set<String> productSkus = new HashSet<String>();
			// For example, "a,b,a" splits into three parts, but the set keeps only two SKUs. If
			// anything throws, such as a null ids, it is ignored, so no request is sent and no
			// response arrives.
			String[] list = ids.split(",");
			for (int i = 0; i < list.length; i++) {
				productSkus.add(list[i]);
			}

			PurchasingService.getProductData(productSkus);
		} catch (Exception e) {
		}
	}

	public void getPurchaseUpdates() {
		// Passing true asks for the full purchase history instead of only the changes since the
		// last call.
		PurchasingService.getPurchaseUpdates(true);
	}

	public void Resume() {
		PurchasingService.getUserData();
	}

	public void Buy(String sku) {
		String requestId = PurchasingService.purchase(sku);
		Log.d(TAG, "Buy: requestId (" + requestId + ")");
	}

	public void notifyFullFill(String requestId) {
		Log.d(TAG, "notifyFullFill: " + requestId);
		// The id passed here must be the purchase's receipt id, which is found in the purchase
		// response JSON.
		PurchasingService.notifyFulfillment(requestId,
				FulfillmentResult.FULFILLED);
	}

	public void SetCallBackGameObjectName(String gameObjName) {
		GameObjName = gameObjName;
	}

	public void purchaseResponse(String json) {
		UnityPlayer.UnitySendMessage(GameObjName, "recvPurchaseResponse", json);
	}

	public void purchaseUpdatesResponse(String json) {
		UnityPlayer.UnitySendMessage(GameObjName, "recvPurchaseUpdatesResponse",
				json);
	}

	public void userDataResponse(String json) {
		UnityPlayer.UnitySendMessage(GameObjName, "recvUserDataResponse", json);
	}

	public void productDataResponse(ProductDataResponse productDataResponse) {
		try {
			// Builds an object with requestId, requestStatus, UNAVAILABLE_SKUS and a productData
			// array. Each entry in the array holds sku, description, price, title and
			// coinsRewardAmount. On any failure, Unity receives an empty string instead.
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("requestId", productDataResponse.getRequestId());
			jsonObject.put("requestStatus",
					productDataResponse.getRequestStatus());

			JSONArray array = new JSONArray();
			for (String s : productDataResponse.getUnavailableSkus()) {
				array.put(s);
			}
			jsonObject.put("UNAVAILABLE_SKUS", array);

			final Map<String, Product> productData = productDataResponse
					.getProductData();
			Set<String> keys = productData.keySet();

			JSONArray productDataArray = new JSONArray();
			for (String key : keys) {
				Product item = productData.get(key);
				JSONObject obj = new JSONObject();
				obj.put("sku", item.getSku());
				obj.put("description", item.getDescription());
				obj.put("price", item.getPrice());
				obj.put("title", item.getTitle());
				obj.put("coinsRewardAmount", item.getCoinsReward());

				productDataArray.put(obj);
			}
			jsonObject.put("productData", productDataArray);

			String json = jsonObject.toString();

			UnityPlayer.UnitySendMessage(GameObjName,
					"recvProductDataResponse", json);
		} catch (Exception e) {
			Log.d(TAG, "get productdata fail.");
			UnityPlayer.UnitySendMessage(GameObjName,
					"recvProductDataResponse", "");
		}
	}
}
