/*
 * Static entry point of the SDK: connect stores the activity, ids and listener in static fields
 * and starts the handshake through the JalveVikConnect singleton, which later calls
 * onConnectResponse with the delivery data. That response fills JalveVikDataManager and sets
 * mMediaType, repeating selectMediaType while the type is UNKNOWN and reporting each requested
 * zone as unavailable when it is NONE. Otherwise loadAdsForMediaType starts the chosen network,
 * and isReady, showReward and showInterstitial dispatch on the same mMediaType. Before connect has
 * succeeded, those calls log and return false or do nothing.
 */
package jp.jalvevik.sdk;

import android.app.Activity;
import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jp.jalvevik.sdk.internal.util.AdLogger;
import jp.jalvevik.sdk.internal.util.AdTaskRunner;

public class JalveVik {

    public static final String VERSION = "1.1.1";

    // SDK TYPE

    public static final int TYPE_ANDROID = 0;
    public static final int TYPE_UNITY = 1;

    /**
     * Network chosen for this process; first set when onConnectResponse parses a response, and
     * read by every dispatch switch below.
     */
    private static JalveVikDataManager.AdNetType mMediaType;


    /**
     * Assigned only in connect, so a null here is how the public methods detect that connect was
     * never called.
     */
    private static Context appContext;

    private static Activity activity;

    private static JalveVikListener  listener = null;

    /**
     * Written by JalveVikConnect on failures and cleared to null when a connect succeeds.
     */
    private static String lastErrorMessage;

    /**
     * Read when loadAdsForMediaType runs, so setTestDevice affects network start-up only if it is
     * called before the connect response is handled.
     */
    private static boolean testDeviceFlag = false;

    private static String testDeviceName = null;

    private static String appId = null;

    private static String userId =null;

    private static List<String> zoneIds = null;

    /**
     * Read through the checker installed in initLogger; when true, the flagless AdLogger info,
     * warn and error calls write nothing.
     */
    private static boolean loggingDisabled;

    private JalveVik(){

    }

    public static boolean isConnect(){
        if (appContext == null) {

            AdLogger.verbose("call first connect.");
            return false;
        }
        return JalveVikConnect.getInstance(appContext).isConnect();
    }

    /**
     * The checker's debug switch is always false, so verbose(String) and debug(String), including
     * the "call first connect." messages, produce no output. This runs on every connect call,
     * including repeated ones, and also initialises the AdTaskRunner whose executor and handler
     * JalveVikConnect uses.
     */
    private static void initLogger() {
        AdLogger.setChecker(new AdLogger.LogChecker() {
            @Override
            public boolean isLoggingOff() {
                return loggingDisabled;
            }

            @Override
            public boolean isDebugOn() {
                return false;
            }
        });
        AdLogger.setTag("VideoAdsSdk");
        AdTaskRunner.init(2);
    }

    /**
     * A second call while connected or while a connect is in flight returns before any field is
     * replaced, so the first caller's listener and zone list stay in effect.
     */
    public static void connect(Activity activity, String appId, String userId, List<String> zoneIds, JalveVikListener listener, int sdkType){

        initLogger();
        // 多重チェック回避
        if(JalveVikConnect.getInstance(activity.getApplicationContext()).isConnect()){
            AdLogger.verbose("Already connected.");
            return;
        }
        if(JalveVikConnect.getInstance(activity.getApplicationContext()).isConnecting()){
            return;
        }

        // These fields must be stored before the handshake starts, because onConnectResponse and
        // loadAdsForMediaType read appId, zoneIds, activity and listener when the response
        // arrives.
        JalveVik.activity = activity;
        JalveVik.userId = userId;
        JalveVik.listener = listener;

        appContext = activity.getApplicationContext();
        JalveVik.appId = appId;
        JalveVik.zoneIds = zoneIds;
        JalveVikConnect.getInstance(appContext).connect(activity, appId, userId, zoneIds, listener, sdkType);
    }

    /**
     * Each round bumps the manager's media counter before re-reading the type; another UNKNOWN
     * answer starts a further round.
     */
    static void selectMediaType() {
        // count=1 加算
        JalveVikDataManager.getInstance().addMediaCount();
        mMediaType = JalveVikDataManager.getInstance().getMediaType();
        if (mMediaType == JalveVikDataManager.AdNetType.UNKNOWN) {
            selectMediaType();
        } else if (mMediaType == JalveVikDataManager.AdNetType.NONE) {
            // no ad network available: notify the listener for each zone
            for (int i=0; i<zoneIds.size(); i++) {
                // Uses the zoneIds and listener stored by connect, giving one false notification
                // per requested zone.
                listener.onVideoAdsAvailabilityChange(zoneIds.get(i), false);
            }
        } else {
            loadAdsForMediaType();
        }
    }

    /**
     * Runs on the handler thread after a successful handshake, with ratioValues as a JSON array
     * string and zoneIdData as a JSON object string. If parsing fails and a listener is set,
     * NETWORK is reported and nothing is loaded.
     */
    static void onConnectResponse(String ratioValues, String zoneIdData) {
        try {
            JSONArray data = new JSONArray(ratioValues);
            JSONObject zoneIdObj = new JSONObject(zoneIdData);
            JalveVikDataManager.getInstance().createDataList(appId, zoneIds, data, zoneIdObj);
            mMediaType = JalveVikDataManager.getInstance().getMediaType();
        } catch (JSONException e) {
            if (listener != null) {
                AdLogger.debug(e.getMessage());
                listener.onConnectFailed(FailConnectReason.NETWORK);
                return;
            }
        }
        if (mMediaType == JalveVikDataManager.AdNetType.UNKNOWN) {
            // call selectMediaType()
            selectMediaType();
        } else {
            // to next process
            loadAdsForMediaType();
        }
    }

    static void setLastErrorMessage(String lastErrorMessage) {
        JalveVik.lastErrorMessage = lastErrorMessage;
    }

    public static String getLastErrorMessage(){
        return lastErrorMessage;
    }

    public static void setTestDevice(boolean flag, String testDeviceName){
        testDeviceFlag = flag;
        JalveVik.testDeviceName = testDeviceName;
    }

    static boolean isTestDevice() {
        return testDeviceFlag;
    }

    /**
     * Reached both directly from onConnectResponse and through selectMediaType, so it checks the
     * connection itself; a null list means the manager holds no data.
     */
    private static void loadAdsForMediaType() {
        if (!JalveVikConnect.getInstance(appContext).isConnect()) {
            AdLogger.verbose("call first connect.");
            return;
        }

        List<JalveVikData> listData = JalveVikDataManager.getInstance().getJalveVikDataList();
        // not found media ids
        if (listData == null) {
            AdLogger.verbose("call first connect.");
            return;
        }

        // call ad network init
        switch(mMediaType) {
            case NEND:
                // NEND load
                String nendListIds[] = new String[listData.size()];
                for (int i=0; i<listData.size(); i++) {
                    nendListIds[i] = listData.get(i).nendId;
                }
                JalveVikNend.load(activity, listener, nendListIds);
                break;
            case MAIO:
                // MAIO load
                if (testDeviceFlag) {
                    // debug mode
                    JalveVikMaio.setTestMode(testDeviceFlag);
                }
                // On test devices maio is put in test mode before initialisation.
                String maioListIds[] = new String[listData.size()];
                for (int i=0; i<listData.size(); i++) {
                    maioListIds[i] = listData.get(i).maioId;
                }
                // Besides the per-zone ids, this start-up call takes a single app-level id from
                // the data manager.
                JalveVikMaio.initialize(activity,
                        JalveVikDataManager.getInstance().getVideoAdsMaioId(), listener, maioListIds);
                break;
            case GPA:
                // GPA load
                if (JalveVik.isTestDevice()) {
                    // developer mode
                    JalveVikGlossom.addTestDevice(testDeviceName);
                }
                // On test devices testDeviceName is first added as a GPA test device.
                String gpaListIds[] = new String[listData.size()];
                for (int i=0; i<listData.size(); i++) {
                    gpaListIds[i] = listData.get(i).gpaId;

                }
                // This branch also passes zoneIds.size(), the number of zones requested in
                // connect.
                JalveVikGlossom.initialize(activity, JalveVikDataManager.getInstance().getVideoAdsGpaId(), gpaListIds, listener, zoneIds.size());
                break;
            default:
                break;
        }
    }

    /**
     * Delegates to the helper of the chosen network; any other type, such as NONE, yields false.
     */
    public static boolean isReady(String zoneId) {
        if (appContext == null || !JalveVikConnect.getInstance(appContext).isConnect()) {
            AdLogger.verbose("call first connect.");
            return false;
        }
        switch(mMediaType) {
            case NEND:
                return JalveVikNend.isAvailable(zoneId);
            case MAIO:
                return JalveVikMaio.isAdAvailable(zoneId);
            case GPA:
                return JalveVikGlossom.isAdAvailable(zoneId);
            default:
                break;
        }
        return false;
    }

    public static void showReward(String zoneId) {
        if (appContext == null || !JalveVikConnect.getInstance(appContext).isConnect()) {
            AdLogger.verbose("call first connect.");
            return;
        }
        // call correct ad_type
        JalveVikData data = AdsHelper.getDataForZone(zoneId, JalveVikDataManager.ZoneIdMethodType.JALVEVIK);
        // The zone must resolve to data of kind REWARD; an unknown zone or an interstitial zone
        // logs "Invalid zoneId" and shows nothing.
        if (data == null || data.getType() != JalveVikDataManager.AdKind.REWARD) {
            AdLogger.error("Invalid zoneId");
            return;
        }
        switch(mMediaType) {
            case NEND:
                JalveVikNend.show(zoneId);
                break;
            case MAIO:
                JalveVikMaio.showAd(zoneId);
                break;
            case GPA:
                JalveVikGlossom.showAd(activity, zoneId, listener);
                break;
            default:
                break;
        }
    }

    public static void showInterstitial(String zoneId) {
        if (appContext == null || !JalveVikConnect.getInstance(appContext).isConnect()) {
            AdLogger.verbose("call first connect.");
            return;
        }
        // call correct ad_type
        JalveVikData data = AdsHelper.getDataForZone(zoneId, JalveVikDataManager.ZoneIdMethodType.JALVEVIK);
        // Mirrors showReward but requires kind INTERSTITIAL; only the last network case uses a
        // separate interstitial call.
        if (data == null || data.getType() != JalveVikDataManager.AdKind.INTERSTITIAL) {
            AdLogger.error("Invalid zoneId");
            return;
        }

        switch(mMediaType) {
            case NEND:
                JalveVikNend.show(zoneId);
                break;
            case MAIO:
                JalveVikMaio.showAd(zoneId);
                break;
            case GPA:
                JalveVikGlossom.showInterstitialAd(activity, zoneId, listener);
                break;
            default:
                break;
        }
    }

    public static String getVersion(){
        return VERSION;
    }

}
