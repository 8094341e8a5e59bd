/*
 * Runs maio video ads through MaioReflector, turning maio zone ids in callbacks into JalveVik zone
 * ids by looking up records with the maio method, and forwarding events to a JalveVikListener.
 * initialize keeps shared static state, starts a 20-second timer and registers one MaioAdsListener
 * for availability, open, close, finish and failure. Until the timer fires only zones gaining
 * stock are recorded and forwarded; on timeout the remaining zones are reported unavailable, or,
 * if no zone had stock, a no-stock report is sent per zone and JalveVik.selectMediaType is called.
 * onFinishedAd sets the reward flag that onClosedAd reports for reward zones.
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
 * maioの動画広告を利用するためのクラス.
 */
class JalveVikMaio {

    private static Context context; // アプリコンテキスト(Activityのライフサイクルに依存しないコンテキスト)

    private static JalveVikListener listener; // コールバック用リスナー
    /**
     * Set by onFinishedAd, then read and reset by onClosedAd for REWARD zones.
     */
    private static boolean rewarded = false; // 報酬付与可能かどうか
    private static boolean pending = false;
    private static String[] zoneIds = null;
    private static boolean finished = false;
    /**
     * maio zone ids that reported stock before the timeout; null means none did, which sends
     * onTimeout down the no-stock path.
     */
    private static LinkedHashMap<String, Boolean> loadedZones = null;

    private static final Handler handler = new Handler();
    private static void onTimeout() {
        finished = true;
        if (loadedZones != null) {
            for (int i = 0; i < zoneIds.length; i += 1) {
                // Zones missing from loadedZones are looked up by maio id and reported unavailable
                // under their JalveVik zone id.
                if (!loadedZones.containsKey(zoneIds[i])) {
                    JalveVikData data = AdsHelper.getDataForZone(zoneIds[i], JalveVikDataManager.ZoneIdMethodType.MAIO);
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
        // One background no-stock report per zone with the maio app id, the zone's maioId and
        // AD_STOCK_OUT; zones without a record are skipped and checked exceptions are dropped.
        for (int i = 0; i < zoneIds.length; i += 1) {
            final String zoneId = zoneIds[i];
            AdTaskRunner.getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        AdRequestClient client = AdRequestClient.getInstance(context);
                        JalveVikData data = AdsHelper.getDataForZone(zoneId, JalveVikDataManager.ZoneIdMethodType.MAIO);
                        if(data == null) {
                            return;
                        }
                        client.requestNoStock(JalveVikDataManager.AdNetType.MAIO,
                                JalveVikDataManager.getInstance().getVideoAdsMaioId(), data.maioId, FailNotificationReason.AD_STOCK_OUT.toString());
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

        // Called at once, not after the reports finish.
        JalveVik.selectMediaType();
    }

    /**
     * maioを利用できるようにするメソッド.
     * @param activity 広告表示に用いるActivity
     * @param appId maioから割り当てられたアプリID
     * @param jalveVikListener 動画広告コールバック用リスナー
     */
    public static void initialize(final Activity activity, String appId, final JalveVikListener jalveVikListener, final String[] zoneIds) {
        // Below API 16 or without the maio SDK, control passes straight to
        // JalveVik.selectMediaType with no state set; zoneIds is the last parameter here, unlike
        // in the GPA initialize.
        if (!isSupported() || !MaioReflector.isSdkAvailable()) {
            JalveVik.selectMediaType();
            return;
        }
        listener = jalveVikListener;
        context = activity.getApplicationContext();
        JalveVikMaio.zoneIds = zoneIds;

        // Each initialize call posts its own 20000 ms timeout.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                JalveVikMaio.onTimeout();
            }
        }, 20000L);

        pending = true;
        finished = false;

        MaioReflector.init(activity, appId, new MaioAdsListener() {
            @Override
            public void onChangedCanShow(String zoneId, boolean newValue) {
                // Ignored once the timeout has run with no event forwarded yet. Unlike GPA, a zone
                // id without a record is dropped before it can be recorded in loadedZones.
                if (JalveVikMaio.pending && JalveVikMaio.finished) {
                    return;
                }
                JalveVikData data = AdsHelper.getDataForZone(zoneId, JalveVikDataManager.ZoneIdMethodType.MAIO);
                if (data == null) { return; }
                // Before the timeout only stock gains are recorded and forwarded; afterwards every
                // change for a known zone passes through.
                if (!JalveVikMaio.finished) {
                    if (!newValue) return;
                    if (JalveVikMaio.loadedZones == null) {
                        JalveVikMaio.loadedZones = new LinkedHashMap<String, Boolean>();
                    }
                    JalveVikMaio.loadedZones.put(zoneId, newValue);
                }
                pending = false;
                jalveVikListener.onVideoAdsAvailabilityChange(data.zoneId, newValue); // stock
            }
            // Unlike GPA there is no guard against repeated opens; each call for a known zone is
            // forwarded.
            @Override public void onOpenAd(String zoneId) {
                JalveVikData data = AdsHelper.getDataForZone(zoneId, JalveVikDataManager.ZoneIdMethodType.MAIO);
                if(data != null) {
                    jalveVikListener.onVideoAdsOpen(data.zoneId); // open
                }
            }

            // Start and click events are not used.
            @Override
            public void onStartedAd(String zoneId) {}

            @Override
            public void onClickedAd(String zoneId) {}

            @Override
            public void onClosedAd(String zoneId) {
                JalveVikData data = AdsHelper.getDataForZone(zoneId, JalveVikDataManager.ZoneIdMethodType.MAIO);
                if(data == null) {
                    return;
                }
                jalveVikListener.onVideoAdsClose(data.zoneId); // close
                // Only REWARD zones get a reward callback, sent after the close with the flag from
                // the last onFinishedAd; it is then reset, so a later close without a finish
                // reports false. Other kinds leave the flag untouched.
                if(data.getType() == JalveVikDataManager.AdKind.REWARD) {
                    jalveVikListener.onVideoAdsReward(rewarded); // reward
                    rewarded = false;
                }

                // The maio zone id for the play-end report, sent in the background with the maio
                // app id through the Activity's application context; checked exceptions are
                // dropped.
                final String maioId = data.maioId;
                AdTaskRunner.getExecutor().submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            AdRequestClient client = AdRequestClient.getInstance(activity.getApplicationContext());
                            client.requestPlayEnd(JalveVikDataManager.AdNetType.MAIO,
                                    JalveVikDataManager.getInstance().getVideoAdsMaioId(), maioId);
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
            // Rewarded only when not skipped and playedTime reaches duration: 30 of 30 gives true,
            // while 29 of 30 or a skip gives false.
            @Override public void onFinishedAd(int playedTime, boolean skipped, int duration, String zoneId) {
                if (skipped || playedTime < duration) {
                    rewarded = false;
                } else {
                    rewarded = true;
                }
            }
            @Override
            public void onFailed(final FailNotificationReason reason, final String zoneId) {
                // 広告在庫なし以外は、配信失敗を通知する
                if (reason != FailNotificationReason.AD_STOCK_OUT) {
                    // The report uses the zone id exactly as maio passed it, with no record
                    // lookup, and reason.toString() as the cause.
                    AdTaskRunner.getExecutor().submit(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                AdRequestClient client = AdRequestClient.getInstance(activity.getApplicationContext());
                                client.requestNoStock(JalveVikDataManager.AdNetType.MAIO,
                                        JalveVikDataManager.getInstance().getVideoAdsMaioId(), zoneId, reason.toString());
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
            }
        });
    }

    /**
     * 動画広告を呼び出すことが可能かを判定するメソッド.
     * @param zoneId 広告用ゾーンID
     * @return 動画広告の配信の準備ができている場合はtrue、準備ができていない場合はfalse
     */
    public static boolean isAdAvailable(String zoneId) {
        // Takes the JalveVik zone id and checks the mapped maio id.
        JalveVikData data = AdsHelper.getDataForZone(zoneId, JalveVikDataManager.ZoneIdMethodType.JALVEVIK);
        if(data == null) {
            return false;
        }
        return isSupported() && MaioReflector.canShow(data.maioId);
    }

    /**
     * 動画広告を表示するメソッド.
     * @param zoneId 広告用ゾーンID
     */
    public static void showAd(String zoneId) {
        if (!isSupported()) {
            return;
        }
        // Shows the zone's maioId; an unknown JalveVik zone id shows nothing.
        JalveVikData data = AdsHelper.getDataForZone(zoneId, JalveVikDataManager.ZoneIdMethodType.JALVEVIK);
        if(data != null) {
            MaioReflector.show(data.maioId);
        }
    }

    public static void setTestMode(boolean testMode) {
        // No-op under API 16; otherwise the flag goes to maio as given.
        if (!isSupported()) {
            return;
        }
        MaioReflector.setTestMode(testMode);
    }

    private static boolean isSupported() {
        // Evaluated on each call and logged each time support is missing.
        boolean supported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
        if (!supported) {
            AdLogger.debug("Video ads is not supported before API Level 16.");
        }

        return supported;
    }

    /**
     * Callbacks from maio carrying maio zone ids; the listener in initialize maps them back for
     * every callback it uses except onFailed, which reports the id unchanged.
     */
    public interface MaioAdsListener {
        public abstract void onChangedCanShow(String zoneId, boolean newValue);
        public abstract void onOpenAd(String zoneId);
        public abstract void onStartedAd(String zoneId);
        public abstract void onClickedAd(String zoneId);
        public abstract void onClosedAd(String zoneId);
        public abstract void onFinishedAd(int playedTime, boolean skipped, int duration, String zoneId);
        public abstract void onFailed(FailNotificationReason reason, String zoneId);
    }
}
