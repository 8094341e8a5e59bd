/*
 * Imitates Amazon's in-app purchasing. Unlike the real service, whose request methods return a
 * RequestId object and whose purchase takes the user through Amazon's own screen, each method here
 * returns a plain string id and decides at once from local state.
 */
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.UserDataResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Amazon's in-app purchasing service (a billing service, not rebuilt). Its products
 * come from catalogue.tsv beside this file. It answers unpaid: a purchase fails unless a test has
 * called markPaid for the SKU, and purchase updates list the receipts of paid SKUs only. Each
 * answer reaches the registered listener on the main looper.
 */
public class PurchasingService {

    private static final Map<String, Product> CATALOGUE = loadCatalogue();
    private static final Set<String> PAID_SKUS = ConcurrentHashMap.newKeySet();
    private static final Map<String, FulfillmentResult> FULFILMENTS = new ConcurrentHashMap<>();
    private static final AtomicInteger REQUEST_COUNT = new AtomicInteger();
    private static PurchasingListener listener;

    /**
     * The context is ignored, unlike the real service.
     */
    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    public static String getUserData() {
        String requestId = nextRequestId();
        JSONObject json = json("requestId", requestId, "requestStatus", "SUCCESSFUL",
                "userId", System.getProperty("user.name"), "marketplace", Locale.getDefault().getCountry());
        deliver(() -> listener.onUserDataResponse(new UserDataResponse(json)));
        return requestId;
    }

    public static String getProductData(Set<String> skus) {
        String requestId = nextRequestId();
        Map<String, Product> products = new LinkedHashMap<>();
        Set<String> unavailable = new HashSet<>();
        for (String sku : skus) {
            if (CATALOGUE.containsKey(sku)) {
                products.put(sku, CATALOGUE.get(sku));
            } else {
                unavailable.add(sku);
            }
        }
        deliver(() -> listener.onProductDataResponse(new ProductDataResponse(requestId, "SUCCESSFUL", unavailable, products)));
        return requestId;
    }

    public static String purchase(String sku) {
        String requestId = nextRequestId();
        boolean paid = PAID_SKUS.contains(sku);
        JSONObject json = json("requestId", requestId, "requestStatus", paid ? "SUCCESSFUL" : "FAILED",
                "receipt", paid ? receipt(sku) : null);
        deliver(() -> listener.onPurchaseResponse(new PurchaseResponse(json)));
        return requestId;
    }

    /**
     * reset is ignored and every paid SKU is listed on each call, whereas the real service lists
     * only updates since the last call unless reset is true.
     */
    public static String getPurchaseUpdates(boolean reset) {
        String requestId = nextRequestId();
        JSONArray receipts = new JSONArray();
        for (String sku : PAID_SKUS) {
            receipts.put(receipt(sku));
        }
        JSONObject json = json("requestId", requestId, "requestStatus", "SUCCESSFUL", "receipts", receipts);
        deliver(() -> listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(json)));
        return requestId;
    }

    /**
     * The result is only kept in a local map, where the real service reports it to Amazon.
     */
    public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
        FULFILMENTS.put(receiptId, result);
    }

    /**
     * For tests only: the store takes the user's payment for this SKU from now on.
     */
    public static void markPaid(String sku) {
        PAID_SKUS.add(sku);
    }

    /**
     * The receipt ids that the app has reported, with what it did.
     */
    public static Map<String, FulfillmentResult> getFulfilments() {
        return FULFILMENTS;
    }

    private static String nextRequestId() {
        return "request-" + REQUEST_COUNT.incrementAndGet();
    }

    private static JSONObject receipt(String sku) {
        return json("receiptId", "receipt-" + sku, "sku", sku);
    }

    /**
     * Builds an object from names and values in turn; a null value leaves its name out.
     */
    private static JSONObject json(Object... namesAndValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < namesAndValues.length; i += 2) {
                json.put((String) namesAndValues[i], namesAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    private static void deliver(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    private static Map<String, Product> loadCatalogue() {
        Map<String, Product> catalogue = new LinkedHashMap<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                PurchasingService.class.getResourceAsStream("catalogue.tsv"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("#")) {
                    continue;
                }
                String[] fields = line.split("\t");
                catalogue.put(fields[0], new Product(fields[0], fields[1], fields[2], fields[3], Integer.parseInt(fields[4])));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return catalogue;
    }
}
