/*
 * Runs GPA video ads through GlossomReflector, turning GPA zone ids in callbacks into JalveVik
 * zone ids by looking up records with the GPA method, and forwarding events to a JalveVikListener.
 * initialize stores shared static state, registers reward and availability listeners and starts a
 * 3-second timer. Before the timer fires, availability reports only record zones that gained
 * stock; when it fires, zones without stock are reported unavailable, or, if none had stock, a
 * no-stock report is sent per zone and JalveVik.selectMediaType is called. Shows take a JalveVik
 * zone id and use a single cached AdListener to report open, close and play end.
 */
package jp.jalvevik.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;

import jp.jalvevik.sdk.internal.util.AdLogger;
import jp.jalvevik.sdk.internal.util.AdTaskRunner;

/**
 * GPAの動画広告を利用するためのクラス.
 */
class JalveVikGlossom {

    private static Context context; // アプリコンテキスト(Activityのライフサイクルに依存しないコンテキスト)
    private static JalveVikListener listener; // コールバック用リスナー
    private static AdListener adListener;
    // 配信が開始されているかどうか確認用
    private static boolean adOpen  = false;
    /**
     * pending stays true from initialize until an availability event for a known zone is
     * forwarded; finished turns true when the timeout runs. Together they decide which
     * availability events are dropped.
     */
    private static boolean pending = false;
    private static String[] zoneIds = null;
    private static boolean finished = false;
    /**
     * GPA zone ids that reported stock before the timeout; null when none did, which onTimeout
     * treats as a total stock-out.
     */
    private static LinkedHashMap<String, Boolean> loadedZones = null;

    /**
     * The no-argument Handler binds to the looper of the thread that first loads this class, so
     * the timeout runs on that thread.
     */
    private static final Handler handler = new Handler();
    private static void onTimeout() {
        finished = true;
        if (loadedZones != null) {
            // Some zone had stock: every other zone in zoneIds that has a record is reported
            // unavailable under its JalveVik zone id.
            for (int i = 0; i < zoneIds.length; i += 1) {
                if (!loadedZones.containsKey(zoneIds[i])) {
                    JalveVikData data = AdsHelper.getDataForZone(zoneIds[i], JalveVikDataManager.ZoneIdMethodType.GPA);
                    if (data != null) {
                        if (listener != null) listener.onVideoAdsAvailabilityChange(data.zoneId, false);
                    }
                }
            }
            loadedZones.clear();
            loadedZones = null;
        } else {
            notifyAdStockOut();
        }

        context = null;
    }

    private static void notifyAdStockOut() {
        // Submits one background report per zone with the GPA app id, the zone's gpaId and the
        // AD_STOCK_OUT reason; zones without a record are skipped and the three checked exceptions
        // are dropped.
        for (int i = 0; i < zoneIds.length; i += 1) {
            final String zoneId = zoneIds[i];
            AdTaskRunner.getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        AdRequestClient client = AdRequestClient.getInstance(context);
                        JalveVikData data = AdsHelper.getDataForZone(zoneId, JalveVikDataManager.ZoneIdMethodType.GPA);
                        if(data == null) {
                            return;
                        }
                        client.requestNoStock(JalveVikDataManager.AdNetType.GPA,
                                JalveVikDataManager.getInstance().getVideoAdsGpaId(), data.gpaId, FailNotificationReason.AD_STOCK_OUT.toString());
                    } catch (IOException e) {
                        // no-op
                    } catch (NoSuchAlgorithmException e) {
                        // no-op
                    } catch (InvalidKeyException e) {
                        // no-op
                    }
                }
            });
        }

        // Runs right after submitting, without waiting for the reports to finish.
        JalveVik.selectMediaType();
    }

    /**
     * GPAを利用できるようにするメソッド.
     * @param activity 広告を表示するActivity
     * @param appId GPAから割り当てられたアプリID
     * @param zoneIds GPAから割り当てられたゾーンIDの配列
     * @param jalveVikListener 動画広告コールバック用リスナー
     */
    public static void initialize(final Activity activity, String appId, final String[] zoneIds, final JalveVikListener jalveVikListener, int range) {
        // Below API 16 or without the GPA SDK, control passes at once to JalveVik.selectMediaType
        // and no state or listener is set.
        if (!isSupported() || !GlossomReflector.isSdkAvailable()) {
            JalveVik.selectMediaType();
            return;
        }
        listener = jalveVikListener;
        pending = true;
        finished = false;

        context = activity.getApplicationContext();

        JalveVikGlossom.zoneIds = zoneIds;

        // Each initialize call posts its own 3000 ms timeout.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                JalveVikGlossom.onTimeout();
            }
        }, 3000L);

        GlossomReflector.configure(activity, appId, zoneIds);
        setRewardListener(new AdRewardListener() {
            @Override
            public void onReward(NoahGlossomAdReward reward) {
                // Forwards only the success flag of the GPA reward object.
                jalveVikListener.onVideoAdsReward(reward.isSuccess());
            }
        });
        setAvailableListener(new AdAvailableListener() {
            @Override
            public void onAdAvailabilityChange(String zoneId, boolean isStock) {
                // Dropped when the timeout ran before any known zone was forwarded, since
                // onTimeout has already handled startup. Before the timeout only stock gains are
                // recorded; after it, with pending false, both gains and losses pass straight
                // through.
                if (JalveVikGlossom.pending && JalveVikGlossom.finished) {
                    return;
                } else if (!JalveVikGlossom.finished) {
                    if (!isStock) return;
                    if (JalveVikGlossom.loadedZones == null) {
                        JalveVikGlossom.loadedZones = new LinkedHashMap<String, Boolean>();
                    }
                    // Recorded before the record lookup below, so a GPA zone id with no record
                    // still counts as loaded when onTimeout runs.
                    JalveVikGlossom.loadedZones.put(zoneId, isStock);
                }

                JalveVikData data = AdsHelper.getDataForZone(zoneId, JalveVikDataManager.ZoneIdMethodType.GPA);
                if(data == null) {
                    return;
                }
                pending = false;
                jalveVikListener.onVideoAdsAvailabilityChange(data.zoneId, isStock);
            }
        });
    }

    /**
     * 動画広告を呼び出すことが可能かを判定するメソッド.
     *
     * @param zoneId 広告用ゾーンID
     * @return 動画広告の配信の準備ができている場合はtrue、準備ができていない場合はfalse
     */
    public static boolean isAdAvailable(String zoneId) {
        // Takes the JalveVik zone id and checks readiness of the mapped GPA id.
        JalveVikData data = AdsHelper.getDataForZone(zoneId, JalveVikDataManager.ZoneIdMethodType.JALVEVIK);
        if(data == null) {
            return false;
        }
        // An unknown zone gives false before the API level is even checked.
        return isSupported() && GlossomReflector.isReady(data.gpaId);
    }

    /**
     * 動画広告を表示するメソッド.
     * @param activity 動画広告を表示するActivity
     * @param zoneId 広告用ゾーンID
     * @param jalveVikListener コールバック用リスナー
     */
    public static void showAd(final Activity activity, String zoneId, final JalveVikListener jalveVikListener) {
        if (!isSupported()) {
            return;
        }
        // An unknown JalveVik zone id shows nothing and reports nothing.
        JalveVikData data = AdsHelper.getDataForZone(zoneId, JalveVikDataManager.ZoneIdMethodType.JALVEVIK);
        if(data != null) {
            GlossomReflector.showRewardVideo(data.gpaId, getAdListener(jalveVikListener, activity));
        }
    }

    public static void showInterstitialAd(final Activity activity, String zoneId, final JalveVikListener jalveVikListener) {
        if (!isSupported()) {
            return;
        }
        JalveVikData data = AdsHelper.getDataForZone(zoneId, JalveVikDataManager.ZoneIdMethodType.JALVEVIK);
        if(data != null) {
            // Same lookup as showAd, but calls the non-reward showVideo.
            GlossomReflector.showVideo(data.gpaId, getAdListener(jalveVikListener, activity));
        }
    }

    /**
     * These wrappers do nothing under API 16, so no GPA call is made there.
     */
    public static void setRewardListener(AdRewardListener listener) {
        if (!isSupported()) {
            return;
        }
        GlossomReflector.setRewardListener(listener);
    }

    public static void setAvailableListener(AdAvailableListener listener) {
        if (!isSupported()) {
            return;
        }
        GlossomReflector.addAvailabilityListener(listener);
    }

    public static void addTestDevice(String deviceId) {
        if (!isSupported()) {
            return;
        }
        GlossomReflector.addTestDevice(deviceId);
    }

    private static boolean isSupported() {
        // Checked on every call and logged each time support is missing.
        boolean supported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
        if (!supported) {
            AdLogger.debug("Video ads is not supported before API Level 16.");
        }

        return supported;
    }

    /**
     * 動画広告コールバック通知用リスナー.
     */
    public static interface AdListener {
        // 広告の配信開始を通知
        public abstract void onAdStarted(String zoneId);
        // 広告の配信終了を通知
        public abstract void onAdClose(String zoneId);
    }

    /**
     * Receives GPA zone ids, which the listener set in initialize maps back to JalveVik zone ids.
     */
    public static interface AdAvailableListener {
        public abstract void onAdAvailabilityChange(String zoneId, boolean 	isStock);
    }

    public static interface AdRewardListener {
        public abstract void onReward(NoahGlossomAdReward reward);
    }

    /**
     * Carries only the success flag passed to onReward; the package-private constructor is the one
     * that sets it.
     */
    public static class NoahGlossomAdReward {
        private boolean success;
        private NoahGlossomAdReward() {}
        NoahGlossomAdReward(boolean success) {
            this.success = success;
        }
        public boolean isSuccess() { return success; }
    }
    /**
     * 広告表示時のリスナーを取得する.
     */
    private static AdListener getAdListener(final JalveVikListener listener, final Activity activity) {
        // Built once and cached. The listener and activity of the first showAd or
        // showInterstitialAd are kept for all later shows.
        if (adListener == null) {
            adListener = new AdListener() {
                @Override
                public void onAdStarted(String zoneId) {
                    // 既にオープンしている場合、何もしない.
                    if (adOpen) {
                        return;
                    }
                    // Set before the lookup, so a repeated start is ignored even for a zone
                    // without a record, until onAdClose clears it.
                    adOpen = true;
                    final JalveVikData data = AdsHelper.getDataForZone(zoneId, JalveVikDataManager.ZoneIdMethodType.GPA);
                    if(data != null) {
                        listener.onVideoAdsOpen(data.zoneId); // open
                    }
                }

                @Override
                public void onAdClose(String zoneId) {
                    // Cleared before the lookup so the next start is reported even when this close
                    // is for an unknown zone.
                    adOpen = false;
                    final JalveVikData data = AdsHelper.getDataForZone(zoneId, JalveVikDataManager.ZoneIdMethodType.GPA);
                    if (data == null) {
                        return;
                    }

                    listener.onVideoAdsClose(data.zoneId); // close
                    // Play end is reported in the background with the GPA app id and the zone's
                    // gpaId, through the activity captured when the listener was built; checked
                    // exceptions are dropped.
                    AdTaskRunner.getExecutor().submit(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                AdRequestClient client = AdRequestClient.getInstance(activity.getApplicationContext());
                                client.requestPlayEnd(JalveVikDataManager.AdNetType.GPA,
                                        JalveVikDataManager.getInstance().getVideoAdsGpaId(), data.gpaId);
                            } catch (IOException e) {
                                // no-op
                            } catch (NoSuchAlgorithmException e) {
                                // no-op
                            } catch (InvalidKeyException e) {
                                // no-op
                            }
                        }
                    });
                }
            };
        }
        return adListener;
    }
}
