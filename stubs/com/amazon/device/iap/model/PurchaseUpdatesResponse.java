package com.amazon.device.iap.model;

import org.json.JSONObject;

/**
 * Stand-in for Amazon's in-app purchasing (a billing service, not rebuilt): the receipts of the user's purchases.
 */
public class PurchaseUpdatesResponse extends JsonResponse {

    public PurchaseUpdatesResponse(JSONObject json) {
        super(json);
    }
}
