package net.nend.android;

/**
 * Stand-in for the nend SDK (an ad network, not rebuilt): the listener of a rewarded video ad.
 */
public interface NendAdRewardedListener {

    void onLoaded(NendAdRewardedVideo ad);

    void onFailedToLoad(NendAdRewardedVideo ad, int errorCode);

    void onShown(NendAdRewardedVideo ad);

    void onRewarded(NendAdRewardedVideo ad);

    void onClosed(NendAdRewardedVideo ad);
}
