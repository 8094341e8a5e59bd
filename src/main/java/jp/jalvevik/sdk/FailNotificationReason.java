package jp.jalvevik.sdk;

/**
 * Why an ad network could not deliver; the name is sent to the server as err_msg.
 */
public enum FailNotificationReason {
    AD_STOCK_OUT,
    RESPONSE
}
