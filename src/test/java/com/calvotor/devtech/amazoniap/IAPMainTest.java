/*
 * Tests IAPMain, the Unity bridge to the Amazon store. Before each test it builds a new IAPMain
 * bound to a Unity activity. A test calls the bridge, then idles the main looper and reads the
 * replies Unity received. Each reply appears as a log line tagged "Unity" in the form
 * "<object>.<method> <json>", which replies() filters by its target and strips down to the JSON.
 */
package com.calvotor.devtech.amazoniap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class IAPMainTest {

    /**
     * A new instance for each test, made in setUp.
     */
    private IAPMain iap;

    @Before
    public void setUp() {
        iap = (IAPMain) IAPMain.CreateInstance();
        // Binding the activity already asks for user data; the first test counts that reply.
        iap.SetUnityActivity(Robolectric.buildActivity(UnityPlayerActivity.class).setup().get());
    }

    /**
     * Lets the store answer, then returns the JSON of each message that Unity got at that
     * object's method.
     */
    private static List<String> replies(String target) {
        // Idles first, so replies posted to the main looper have been logged before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> replies = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            // The trailing space keeps one target from matching a longer name that begins with it:
            // "AmazonIAP.recvPurchaseResponse " does not match a line for
            // "AmazonIAP.recvPurchaseResponseX".
            if (item.msg.startsWith(target + " ")) {
                // Drops the target and the space, leaving only the JSON.
                replies.add(item.msg.substring(target.length() + 1));
            }
        }
        return replies;
    }

    private static JSONObject lastReply(String target) throws Exception {
        List<String> replies = replies(target);
        // Throws if no reply arrived for the target, which fails the test.
        return new JSONObject(replies.get(replies.size() - 1));
    }

    @Test
    public void userDataComesOnSetUnityActivityAndAgainOnResume() throws Exception {
        assertEquals(1, replies("AmazonIAP.recvUserDataResponse").size());
        iap.Resume();
        // Resume asks again, so there are now two user-data replies.
        assertEquals(2, replies("AmazonIAP.recvUserDataResponse").size());
        assertEquals("SUCCESSFUL", lastReply("AmazonIAP.recvUserDataResponse").getString("requestStatus"));
    }

    @Test
    public void productDetailsListCatalogueEntriesAndUnavailableSkus() throws Exception {
        iap.getItemDetails("coins_100,coins_500,gems_1");
        JSONObject reply = lastReply("AmazonIAP.recvProductDataResponse");
        // gems_1 is not in the catalogue, so it is listed as unavailable and only two products
        // come back.
        assertEquals("[\"gems_1\"]", reply.getJSONArray("UNAVAILABLE_SKUS").toString());
        JSONArray products = reply.getJSONArray("productData");
        assertEquals(2, products.length());
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.getJSONObject(i);
            // Only coins_500 has its fields checked.
            if (product.getString("sku").equals("coins_500")) {
                assertEquals("500 Coins", product.getString("title"));
                assertEquals("3.99", product.getString("price"));
                assertEquals(500, product.getInt("coinsRewardAmount"));
            }
        }
    }

    @Test
    public void anUnpaidPurchaseFailsAndIsNotInTheUpdates() throws Exception {
        iap.Buy("coins_100");
        // Nothing was marked paid, so the purchase fails.
        assertEquals("FAILED", lastReply("AmazonIAP.recvPurchaseResponse").getString("requestStatus"));
        iap.getPurchaseUpdates();
        assertTrue(!lastReply("AmazonIAP.recvPurchaseUpdatesResponse").getJSONArray("receipts").toString().contains("coins_100"));
    }

    @Test
    public void aPaidPurchaseIsListedInTheUpdatesAndItsFulfilmentReachesTheStore() throws Exception {
        // Marking the SKU paid before Buy is what makes this purchase succeed.
        PurchasingService.markPaid("coins_500");
        iap.Buy("coins_500");
        JSONObject purchase = lastReply("AmazonIAP.recvPurchaseResponse");
        assertEquals("SUCCESSFUL", purchase.getString("requestStatus"));
        String receiptId = purchase.getJSONObject("receipt").getString("receiptId");
        iap.getPurchaseUpdates();
        assertTrue(lastReply("AmazonIAP.recvPurchaseUpdatesResponse").getJSONArray("receipts").toString().contains(receiptId));
        // The fulfilment is recorded by the store under the receipt id taken from the purchase
        // reply.
        iap.notifyFullFill(receiptId);
        assertEquals(FulfillmentResult.FULFILLED, PurchasingService.getFulfilments().get(receiptId));
    }

    @Test
    public void laterRepliesGoToTheRenamedObject() throws Exception {
        iap.SetCallBackGameObjectName("Shop");
        try {
            iap.Buy("coins_100");
            assertEquals("FAILED", lastReply("Shop.recvPurchaseResponse").getString("requestStatus"));
        } finally {
            // Runs even when the assertion fails, so the default object name is back in place
            // after this test.
            iap.SetCallBackGameObjectName("AmazonIAP");
        }
    }
}
