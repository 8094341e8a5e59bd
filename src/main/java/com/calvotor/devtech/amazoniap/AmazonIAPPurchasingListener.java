/*
 * Bridges the Amazon purchasing service's callbacks to IAPMain. User data, purchase updates and
 * purchase results are turned into JSON text with toJSON, logged, and passed on as strings.
 * Product data is passed on unchanged for IAPMain to format. If serializing or passing on throws,
 * the exception is swallowed and the same IAPMain method is called again with an empty string, so
 * the receiver still hears back.
 */
package com.calvotor.devtech.amazoniap;

import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.UserDataResponse;

public class AmazonIAPPurchasingListener implements PurchasingListener {

	private final IAPMain iapManager;
	private static final String TAG = "AmazonIAP";

	public AmazonIAPPurchasingListener(IAPMain iapManager) {
		this.iapManager = iapManager;
	}

	@Override
	public void onUserDataResponse(UserDataResponse response) {
		try {
			Log.d(TAG, response.toJSON().toString());
			iapManager.userDataResponse(response.toJSON().toString());
		} catch (Exception e) {
			iapManager.userDataResponse("");
		}

	}

	@Override
	public void onProductDataResponse(ProductDataResponse productDataResponse) {
		// There is no try/catch here because IAPMain.productDataResponse catches its own failures.
		iapManager.productDataResponse(productDataResponse);
	}

	@Override
	public void onPurchaseUpdatesResponse(
			PurchaseUpdatesResponse purchaseUpdatesResponse) {
		try {
			Log.d(TAG, purchaseUpdatesResponse.toJSON().toString());

			iapManager.purchaseUpdatesResponse(purchaseUpdatesResponse
					.toJSON().toString());
		} catch (Exception e) {
			iapManager.purchaseUpdatesResponse("");
		}

	}

	@Override
	public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
		try {
			Log.d(TAG, purchaseResponse.toJSON().toString());
			iapManager.purchaseResponse(purchaseResponse.toJSON().toString());
		} catch (Exception e) {
			iapManager.purchaseResponse("");
		}
	}
}
