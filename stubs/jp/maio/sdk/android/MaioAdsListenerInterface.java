package jp.maio.sdk.android;

/**
 * Stand-in for the maio video-ad SDK (an ad network, not rebuilt): the app's listener.
 */
public interface MaioAdsListenerInterface {

    void onChangedCanShow(String zoneId, boolean newValue);

    void onOpenAd(String zoneId);

    void onFinishedAd(int playTime, boolean skipped, int duration, String zoneId);

    void onClosedAd(String zoneId);

    void onClickedAd(String zoneId);

    void onFailed(FailNotificationReason reason, String zoneId);
}
