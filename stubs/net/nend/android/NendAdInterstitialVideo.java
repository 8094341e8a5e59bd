package net.nend.android;

import android.content.Context;

/**
 * Stand-in for the nend SDK (an ad network, not rebuilt): an interstitial video ad of one spot.
 */
public class NendAdInterstitialVideo extends NendVideoAd {

    private NendAdVideoListener listener;

    public NendAdInterstitialVideo(Context context, int spotId, String apiKey) {
        super(spotId);
    }

    public void setAdListener(NendAdVideoListener adListener) {
        listener = adListener;
    }

    @Override
    void onLoaded() {
        listener.onLoaded(this);
    }

    @Override
    void onFailedToLoad(int errorCode) {
        listener.onFailedToLoad(this, errorCode);
    }

    @Override
    void play() {
        listener.onShown(this);
        listener.onClosed(this);
    }
}
