package com.amazon.device.iap.model;

import org.json.JSONObject;

/**
 * Stand-in for Amazon's in-app purchasing (a billing service, not rebuilt): the outcome of one purchase.
 */
public class PurchaseResponse extends JsonResponse {

    public PurchaseResponse(JSONObject json) {
        super(json);
    }
}
