package net.nend.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the nend SDK (an ad network, not rebuilt): what its two video ads share. A load
 * answers on the main looper, loaded when STOCK holds the ad's spot and failed with 204 (no ad)
 * otherwise; a show plays the loaded ad once.
 */
abstract class NendVideoAd {

    /**
     * The spot ids that have an ad; the example or a test fills it.
     */
    public static final Set<Integer> STOCK = ConcurrentHashMap.newKeySet();

    private static final int NO_AD = 204;

    private final int spotId;

    private boolean loaded;

    NendVideoAd(int spotId) {
        this.spotId = spotId;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = STOCK.contains(spotId);
            if (loaded) {
                onLoaded();
            } else {
                onFailedToLoad(NO_AD);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void showAd(Activity activity) {
        if (loaded) {
            loaded = false;
            play();
        }
    }

    abstract void onLoaded();

    abstract void onFailedToLoad(int errorCode);

    abstract void play();
}
