/*
 * Drives nend video ads through NendAdsBridge: load creates one wrapped ad per configured nend
 * zone, isAvailable and show find a wrapper by the zone's nend id, and the listeners built in load
 * route every ad event to the shared static handlers onAdLoaded, onAdShown, onAdClosed and
 * onAdFailed. A 20-second timer posted by load settles the initial round: zones that loaded stay,
 * the others are reported unavailable, and if none loaded, release hands control back to
 * JalveVik.selectMediaType. Play-end and no-stock notices are sent on AdTaskRunner's executor, and
 * their request errors are dropped.
 */
package jp.jalvevik.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import jp.jalvevik.sdk.internal.util.AdLogger;
import jp.jalvevik.sdk.internal.util.AdTaskRunner;

/**
 * Holds the state of one nend load cycle in static fields, so only one set of zones is tracked at
 * a time. After release() nulls wrappers and activity, lookups return null or false and show does
 * nothing until the next load.
 */
class JalveVikNend {
    private static Activity activity;
    /**
     * Built with no looper argument, so the timeout runnable posted by load runs on the looper of
     * the thread that first initializes this class.
     */
    private static final Handler handler = new Handler();
    private static JalveVikListener listener;
    private static List<NendWrapperObj> wrappers = new ArrayList<>();
    /**
     * Keys are nend ids of ads that loaded before the timeout; created lazily by onAdLoaded and
     * set back to null by onLoadTimeout.
     */
    private static LinkedHashMap<String, Boolean> availableZones;
    private static String[] zoneIds;
    /**
     * loading is true from load until the first successful load, and timedOut turns true when the
     * 20-second timer fires; together they decide whether load and failure callbacks are acted on.
     */
    private static boolean loading;
    private static boolean timedOut;

    /**
     * With at least one load recorded, each configured zone without an entry is reported
     * unavailable, then the map is dropped so later loads are no longer recorded. With no load
     * recorded, the whole network is released instead.
     */
    private static void onLoadTimeout() {
        timedOut = true;
        if (null != availableZones) {
            for (int i = 0; i < zoneIds.length; i++) {
                if (!availableZones.containsKey(zoneIds[i])) {
                    JalveVikData d = AdsHelper.getDataForZone(zoneIds[i], JalveVikDataManager.ZoneIdMethodType.NEND);
                    if (null != d && null != listener) {
                        listener.onVideoAdsAvailabilityChange(d.zoneId, false);
                    }
                }
            }
            availableZones.clear();
            availableZones = null;
        } else {
            release();
        }
    }

    /**
     * Reports each zone as out of stock on a background thread and ignores request errors. It then
     * drops the ad references and hands over to media selection, which may load nend again.
     */
    private static void release() {
        if (null != activity) {
            // The application context is taken before activity is nulled below, because the
            // submitted tasks run later on another thread.
            final Context context = activity.getApplicationContext();
            for (int i = 0; i < zoneIds.length; i++) {
                final String zoneId = zoneIds[i];
                AdTaskRunner.getExecutor().submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            AdRequestClient client = AdRequestClient.getInstance(context);
                            JalveVikData d = AdsHelper.getDataForZone(zoneId, JalveVikDataManager.ZoneIdMethodType.NEND);
                            if (null != d) {
                                client.requestNoStock(JalveVikDataManager.AdNetType.NEND, JalveVikDataManager.getInstance().getVideoAdsNendId(), d.nendId, FailNotificationReason.AD_STOCK_OUT.toString());
                            }
                        } catch (IOException | NoSuchAlgorithmException | InvalidKeyException ignored) {
                        }
                    }
                });
            }
        }
        activity = null;

        for (int i = 0; i < wrappers.size(); i++) {
            wrappers.get(i).ad = null;
        }
        // With wrappers null, findWrapper returns null and isAvailable reports false until load
        // builds a new list.
        wrappers = null;

        JalveVik.selectMediaType();
    }

    /**
     * Finds the wrapper whose ad equals the given object; returns null once release has cleared
     * the list, or when nothing matches.
     */
    static NendWrapperObj findWrapper(Object ad) {
        if (null == wrappers) {
            return null;
        }
        for (int i = 0; i < wrappers.size(); i++) {
            NendWrapperObj wo = wrappers.get(i);
            if (wo.ad.equals(ad)) return wo;
        }
        return null;
    }

    /**
     * Goes straight to media selection when the platform or the nend SDK is missing. Otherwise it
     * stores the listener and zone ids, starts the timeout, resets both flags and creates one ad
     * per zone; these statics are set first because the ad callbacks read them.
     */
    static void load(final Activity a, final JalveVikListener l, String[] nendZoneIds) {
        if (!isSupported() || !NendAdsBridge.isNendAvailable()) {
            JalveVik.selectMediaType();
            return;
        }
        listener = l;
        zoneIds = nendZoneIds;

        // give the ad network 20 seconds to load
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoadTimeout();
            }
        }, 20000L);
        loading = true;
        timedOut = false;

        activity = a;
        wrappers = new ArrayList<>();
        for (int i = 0; i < nendZoneIds.length; i++) {
            // The id is split on dots and its first two parts give spot id and sub id: "12345.abc"
            // yields spot 12345 and sub id "abc", while "12345" with no dot or "x.abc" with a
            // non-numeric spot both fall back to spot 1 and "undefined".
            String[] arr = nendZoneIds[i].split("\\.");
            int spotId = 1;
            String subId = "undefined";
            if (arr.length > 1) {
                try {
                    spotId = Integer.parseInt(arr[0]);
                    subId = arr[1];
                } catch (NumberFormatException e) {
                    spotId = 1;
                    subId = "undefined";
                }
            }

            final NendWrapperObj nwObj = new NendWrapperObj();
            nwObj.subId = subId;
            nwObj.spotId = spotId;
            nwObj.zoneId = nendZoneIds[i];
            // The zone's ad kind selects which listener and ad type are created; a zone of neither
            // kind gets no ad created here but is still added to wrappers.
            nwObj.adKind = AdsHelper.getDataForZone(nwObj.zoneId, JalveVikDataManager.ZoneIdMethodType.NEND).getType();

            if (nwObj.adKind == JalveVikDataManager.AdKind.REWARD) {
                NendAdsRewardListener rl = new NendAdsRewardListener() {

                    @Override
                    public void onLoaded(JalveVikData d) {
                        onAdLoaded(d, l);
                    }

                    @Override
                    public void onShown(JalveVikData d) {
                        onAdShown(d, l);
                    }

                    @Override
                    public void onClosed(JalveVikData d, NendWrapperObj o) {
                        onAdClosed(d, a, o, l);
                    }

                    @Override
                    public void onFailedToLoad(JalveVikData d, int errorCode) {
                        onAdFailed(d, l, errorCode, a);
                    }

                    @Override
                    public void onRewarded(JalveVikData d) {
                        // A reward is reported to the listener as successful whenever the event
                        // carries zone data.
                        if (null != d) l.onVideoAdsReward(true);
                    }
                };
                nwObj.ad = NendAdsBridge.createRewardedVideo(a.getApplicationContext(), spotId, subId, rl);
            } else if (nwObj.adKind == JalveVikDataManager.AdKind.INTERSTITIAL) {
                NendAdsInterstitialListener il = new NendAdsInterstitialListener() {

                    @Override
                    public void onLoaded(JalveVikData d) {
                        onAdLoaded(d, l);
                    }

                    @Override
                    public void onShown(JalveVikData d) {
                        onAdShown(d, l);
                    }

                    @Override
                    public void onClosed(JalveVikData d, NendWrapperObj o) {
                        onAdClosed(d, a, o, l);
                    }

                    @Override
                    public void onFailedToLoad(JalveVikData d, int errorCode) {
                        onAdFailed(d, l, errorCode, a);
                    }
                };
                nwObj.ad = NendAdsBridge.createInterstitialVideo(a.getApplicationContext(), spotId, subId, il);

            }

            wrappers.add(nwObj);
        }
    }

    /**
     * A load that arrives after the timer fired while no earlier load succeeded is dropped,
     * because the timeout has already released the network and handed over to media selection.
     */
    private static void onAdLoaded(JalveVikData d, JalveVikListener l) {
        if (loading && timedOut) {
            // nothing loaded before the timeout: ignore late loads
            return;
        }

        // Only loads before the timeout are recorded; later ones, such as reloads after a close,
        // still notify the listener but leave the map alone.
        if (null != d && !timedOut) {
            if (null == availableZones) {
                availableZones = new LinkedHashMap<>();
            }
            availableZones.put(d.nendId, true);
        }

        if (null != d) {
            loading = false;
            l.onVideoAdsAvailabilityChange(d.zoneId, true);
        }
    }

    private static void onAdShown(JalveVikData d, JalveVikListener l) {
        if (null != d) l.onVideoAdsOpen(d.zoneId);
    }

    /**
     * Reports the close, sends a play-end notice in the background and immediately reloads the
     * same ad so the zone can be shown again.
     */
    private static void onAdClosed(final JalveVikData d, final Activity a, NendWrapperObj wo, JalveVikListener l) {
        if (null != d) {
            l.onVideoAdsClose(d.zoneId);
            AdTaskRunner.getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        AdRequestClient client = AdRequestClient.getInstance(a.getApplicationContext());
                        client.requestPlayEnd(JalveVikDataManager.AdNetType.NEND, JalveVikDataManager.getInstance().getVideoAdsNendId(), d.nendId);
                    } catch (IOException | NoSuchAlgorithmException | InvalidKeyException ignored) {
                    }
                }
            });

            NendAdsBridge.loadAd(wo.ad);
        }
    }

    /**
     * Failures during the initial window, before the timer fires and before any load succeeds, are
     * held back from the listener so the timeout decides those zones; any other failure reports
     * the zone unavailable.
     */
    private static void onAdFailed(final JalveVikData d, JalveVikListener l, final int error, final Activity a) {
        // report every load failure except 204
        if (error != 204) {
            AdTaskRunner.getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        AdRequestClient client = AdRequestClient.getInstance(a.getApplicationContext());
                        client.requestNoStock(JalveVikDataManager.AdNetType.NEND, JalveVikDataManager.getInstance().getVideoAdsNendId(), d.nendId, String.valueOf(error));
                    } catch (IOException | NoSuchAlgorithmException | InvalidKeyException ignored) {
                    }
                }
            });
        }

        if (loading && !timedOut) {
            return;
        }
        if (null != d) l.onVideoAdsAvailabilityChange(d.zoneId, false);
    }

    /**
     * The public zone id is mapped to its nend id, which is what each wrapper stores as its
     * zoneId; the first matching wrapper decides by asking the bridge whether its ad is loaded.
     */
    static boolean isAvailable(String zoneId) {
        if (isSupported()) {
            if (wrappers == null) {
                return false;
            }

            String nid = AdsHelper.getDataForZone(zoneId, JalveVikDataManager.ZoneIdMethodType.JALVEVIK).nendId;
            for (int i = 0; i < wrappers.size(); i++) {
                NendWrapperObj wrapper = wrappers.get(i);
                if (wrapper.zoneId.equals(nid)) {
                    return NendAdsBridge.isLoaded(wrapper.ad);
                }
            }
        }

        return false;
    }

    /**
     * Shows the first wrapper whose stored id matches the zone's nend id, using the activity kept
     * from load; does nothing after release or when no wrapper matches.
     */
    static void show(String zoneId) {
        if (isSupported()) {
            if (wrappers == null || activity == null) {
                return;
            }

            String nid = AdsHelper.getDataForZone(zoneId, JalveVikDataManager.ZoneIdMethodType.JALVEVIK).nendId;
            for (int i = 0; i < wrappers.size(); i++) {
                NendWrapperObj wrapper = wrappers.get(i);
                if (wrapper.zoneId.equals(nid)) {
                    NendAdsBridge.showAd(activity, wrapper.ad);
                    return;
                }
            }
        }
    }

    /**
     * Requires API level 16 and logs the warning on every call made on an older device.
     */
    private static boolean isSupported() {
        boolean supported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
        if (!supported) {
            AdLogger.warn("Video ads is not supported before API Level 16.");
        }
        return supported;
    }

    /**
     * Callbacks that NendAdsBridge receives for each ad; JalveVikData identifies the zone, and
     * onClosed also carries the wrapper so the closed ad can be reloaded.
     */
    public interface NendAdsRewardListener {
        void onLoaded(JalveVikData d);

        void onShown(JalveVikData d);

        void onClosed(JalveVikData d, NendWrapperObj o);

        void onFailedToLoad(JalveVikData d, int l);

        void onRewarded(JalveVikData d);
    }

    public interface NendAdsInterstitialListener {
        void onLoaded(JalveVikData d);

        void onShown(JalveVikData d);

        void onClosed(JalveVikData d, NendWrapperObj o);

        void onFailedToLoad(JalveVikData d, int l);
    }
}
