package jp.maio.sdk.android;

/**
 * Stand-in for the maio video-ad SDK (an ad network, not rebuilt): why it cannot deliver.
 */
public enum FailNotificationReason {
    AD_STOCK_OUT
}
