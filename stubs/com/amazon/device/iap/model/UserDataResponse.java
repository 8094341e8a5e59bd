package com.amazon.device.iap.model;

import org.json.JSONObject;

/**
 * Stand-in for Amazon's in-app purchasing (a billing service, not rebuilt): the user and marketplace.
 */
public class UserDataResponse extends JsonResponse {

    public UserDataResponse(JSONObject json) {
        super(json);
    }
}
