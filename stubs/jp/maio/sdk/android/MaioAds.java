package jp.maio.sdk.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the maio video-ad SDK (an ad network, not rebuilt). The zones in STOCK have an ad:
 * after init each of them is reported showable on the main looper, or, with none, a stock-out.
 * A show opens, plays to the end and closes the ad.
 */
public class MaioAds {

    /**
     * The zone ids that have an ad; the example or a test fills it.
     */
    public static final Set<String> STOCK = ConcurrentHashMap.newKeySet();

    private static final int PLAY_SECONDS = 30;

    private static boolean adTestMode;

    private static MaioAdsListenerInterface listener;

    public static void init(Activity activity, String mediaId, MaioAdsListenerInterface maioListener) {
        listener = maioListener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (STOCK.isEmpty()) {
                maioListener.onFailed(FailNotificationReason.AD_STOCK_OUT, null);
            }
            for (String zoneId : STOCK) {
                maioListener.onChangedCanShow(zoneId, true);
            }
        });
    }

    public static boolean canShow(String zoneId) {
        return listener != null && STOCK.contains(zoneId);
    }

    public static void show(String zoneId) {
        if (!canShow(zoneId)) {
            return;
        }
        listener.onOpenAd(zoneId);
        listener.onFinishedAd(PLAY_SECONDS, false, PLAY_SECONDS, zoneId);
        listener.onClosedAd(zoneId);
    }

    public static void setAdTestMode(boolean testMode) {
        adTestMode = testMode;
    }

    public static boolean isAdTestMode() {
        return adTestMode;
    }
}
