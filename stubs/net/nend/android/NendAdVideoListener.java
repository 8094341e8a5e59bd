package net.nend.android;

/**
 * Stand-in for the nend SDK (an ad network, not rebuilt): the listener of an interstitial video ad.
 */
public interface NendAdVideoListener {

    void onLoaded(NendAdInterstitialVideo ad);

    void onFailedToLoad(NendAdInterstitialVideo ad, int errorCode);

    void onShown(NendAdInterstitialVideo ad);

    void onClosed(NendAdInterstitialVideo ad);
}
