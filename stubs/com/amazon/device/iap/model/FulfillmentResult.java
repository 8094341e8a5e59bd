package com.amazon.device.iap.model;

/**
 * Stand-in for Amazon's in-app purchasing (a billing service, not rebuilt): what the app did with
 * a purchase.
 */
public enum FulfillmentResult {
    FULFILLED
}
