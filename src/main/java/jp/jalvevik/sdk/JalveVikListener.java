package jp.jalvevik.sdk;

/**
 * Callbacks of the SDK, called on the main thread.
 */
public interface JalveVikListener {

    void onVideoAdsAvailabilityChange(String zoneId, boolean isAvailable);

    void onVideoAdsOpen(String zoneId);

    void onVideoAdsClose(String zoneId);

    void onVideoAdsReward(boolean isComplete);

    void onConnectFailed(FailConnectReason reason);
}
