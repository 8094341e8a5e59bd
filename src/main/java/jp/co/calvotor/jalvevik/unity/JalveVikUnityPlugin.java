/*
 * Bridges Unity game code to the JalveVik video ad SDK. Most methods pass straight through to
 * JalveVik static calls on the caller's thread and return the result. connect and toast instead
 * post their work to the activity's UI thread. connect registers a listener that turns each SDK
 * event into a small JSON string and delivers it to a Unity GameObject through UnitySendMessage.
 * The constructor also publishes itself in the static instance field.
 */
package jp.co.calvotor.jalvevik.unity;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import jp.jalvevik.sdk.FailConnectReason;
import jp.jalvevik.sdk.JalveVik;
import jp.jalvevik.sdk.JalveVikListener;

import org.json.JSONException;
import org.json.JSONObject;

public class JalveVikUnityPlugin {
    private static final String jalveVikObjectName = "JalveVik";
    private static final String logtag = "JalveVikUnityPlugin";
    /**
     * Used for UI-thread posting and passed to the SDK as its context in connect.
     */
    private Activity currentActivity;

    /**
     * Null until the first construction; each new plugin replaces the previous one here.
     */
    protected static JalveVikUnityPlugin instance = null;

    public JalveVikUnityPlugin(Activity activity) {
        this.currentActivity = activity;
        instance = this;
    }

    /**
     * A Toast must be shown from the UI thread, so the call is posted there.
     */
    public void toast(final String str) {
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(currentActivity, str, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A null zoneIds throws NullPointerException on length before anything is posted.
     */
    public void connect(final String appId, final String appSecret, final String[] zoneIds) {
        // The array is copied into a List on the caller's thread, so replacing its elements after
        // this call does not change what the SDK receives.
        final List<String> threadzoneIds = new ArrayList<String>();

        for (int i = 0; i < zoneIds.length; ++i) {
            threadzoneIds.add(zoneIds[i]);
        }

        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The SDK connect call runs on the UI thread, together with the registration of
                // the listener whose callbacks feed Unity.
                JalveVik.connect(
                        currentActivity,
                        appId,
                        appSecret,
                        threadzoneIds,
                        new JalveVikListener() {
                            @Override
                            public void onVideoAdsAvailabilityChange(String zoneId,
                                                                     boolean isAvailable) {
                                // If building the JSON fails, nothing is sent to Unity and the
                                // error is only logged.
                                JSONObject json = new JSONObject();
                                try {
                                    json.put("zoneId", zoneId);
                                    json.put("available", isAvailable);
                                    // UnitySendMessage needs a Unity GameObject named exactly as
                                    // jalveVikObjectName with a method of this name, or the
                                    // message is not received.
                                    UnityPlayer.UnitySendMessage(jalveVikObjectName, "OnVideoAvailabilityChange", json.toString());
                                } catch (JSONException exception) {
                                    Log.d(logtag, "onVideoAdsAvailabilityChange JSONException:" + exception.toString());
                                }
                            }

                            @Override
                            public void onVideoAdsOpen(String zoneId) {
                                JSONObject json = new JSONObject();
                                try {
                                    json.put("zoneId", zoneId);
                                    // Open and close both go to OnVideoPlay, so Unity tells them
                                    // apart by type: 1 for open, 2 for close, as in
                                    // {"zoneId":"z1","type":1}.
                                    json.put("type", 1);
                                    UnityPlayer.UnitySendMessage(jalveVikObjectName, "OnVideoPlay", json.toString());
                                } catch (JSONException exception) {
                                    Log.d(logtag, "onVideoAdsOpen JSONException:" + exception.toString());
                                }
                            }

                            @Override
                            public void onVideoAdsClose(String zoneId) {
                                JSONObject json = new JSONObject();
                                try {
                                    json.put("zoneId", zoneId);
                                    json.put("type", 2);
                                    UnityPlayer.UnitySendMessage(jalveVikObjectName, "OnVideoPlay", json.toString());
                                } catch (JSONException exception) {
                                    Log.d(logtag, "onVideoAdsClose JSONException:" + exception.toString());
                                }
                            }


                            @Override
                            public void onVideoAdsReward(boolean isComplete) {
                                JSONObject json = new JSONObject();
                                try {
                                    // The reward event carries no zoneId; Unity receives only
                                    // {"isSuccess":true} or {"isSuccess":false}.
                                    json.put("isSuccess", isComplete);
                                    UnityPlayer.UnitySendMessage(jalveVikObjectName, "OnVideoReward", json.toString());
                                } catch (JSONException exception) {
                                    Log.d(logtag, "onVideoAdsReward JSONException:" + exception.toString());
                                }
                            }

                            /**
                             * 接続失敗のときに呼ばれるリスナー
                             * 詳しい接続失敗理由は失敗理由はreasonに入る
                             *
                             * @param reason
                             *           失敗理由
                             */
                            @Override
                            public void onConnectFailed(FailConnectReason reason) {
                                JSONObject json = new JSONObject();
                                try {
                                    // The reason is sent as its enum position, so the Unity side
                                    // must keep the same order: the first FailConnectReason
                                    // constant arrives as 0. Reordering the enum changes the
                                    // numbers Unity sees.
                                    json.put("failConnectReason", reason.ordinal());
                                    UnityPlayer.UnitySendMessage(jalveVikObjectName, "OnConnectFailed", json.toString());
                                } catch (JSONException exception) {
                                    Log.d(logtag, "onConnectFailed JSONException:" + exception.toString());
                                }
                            }

                        },
                        JalveVik.TYPE_UNITY);
            }
        });
    }

    public void setTestDevice(boolean isTestDevice, String deviceId) {
        JalveVik.setTestDevice(isTestDevice, deviceId);
    }

    public void showRewardVideo(String zoneId) {
        // Unlike connect, the show calls are not moved to the UI thread; they run on whichever
        // thread Unity calls from.
        JalveVik.showReward(zoneId);
    }

    public void showInterstitialVideo(String zoneId) {
        JalveVik.showInterstitial(zoneId);
    }

    public boolean isReady(String zoneId) {
        return JalveVik.isReady(zoneId);
    }

    public String getLastErrorMessage() {
        return JalveVik.getLastErrorMessage();
    }

    public boolean isConnect() {
        return JalveVik.isConnect();
    }

    public String getVersion(){
        // A fixed string for this bridge, not a value read from the SDK.
        return "1.0.0";
    }

}
