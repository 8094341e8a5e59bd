package com.amazon.device.iap.model;

import org.json.JSONObject;

/**
 * Stand-in for Amazon's in-app purchasing (a billing service, not rebuilt): an answer of the store
 * that the app reads as JSON.
 */
public abstract class JsonResponse {

    private final JSONObject json;

    protected JsonResponse(JSONObject json) {
        this.json = json;
    }

    public JSONObject toJSON() {
        return json;
    }
}
