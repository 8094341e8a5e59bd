package net.nend.android;

import android.content.Context;

/**
 * Stand-in for the nend SDK (an ad network, not rebuilt): a rewarded video ad of one spot.
 */
public class NendAdRewardedVideo extends NendVideoAd {

    private NendAdRewardedListener listener;

    public NendAdRewardedVideo(Context context, int spotId, String apiKey) {
        super(spotId);
    }

    public void setAdListener(NendAdRewardedListener adListener) {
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
        listener.onRewarded(this);
        listener.onClosed(this);
    }
}
