package jp.jalvevik.sdk;

/**
 * Why connect failed. Unity receives the ordinal, so the order is fixed.
 */
public enum FailConnectReason {
    NETWORK,
    UNSUPPORTED,
    NOT_DELIVERY
}
