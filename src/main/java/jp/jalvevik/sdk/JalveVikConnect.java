/*
 * JalveVikConnect.connect submits one background task and records it in connectFuture. Together
 * with the connecting and connected flags, that future keeps a second connect from starting while
 * one is running. The task's failure branches report through notifyConnectFailed, which resets
 * both flags and calls the listener stored by connect. On success, onConnectSuccess sets connected
 * before JalveVik parses the data.
 */
package jp.jalvevik.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.Future;

import jp.jalvevik.sdk.internal.http.HttpResponse;
import jp.jalvevik.sdk.internal.http.StringResponseHandler;
import jp.jalvevik.sdk.internal.util.AdLogger;
import jp.jalvevik.sdk.internal.util.AdTaskRunner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton that runs the connect handshake: a device check, then an index request.
 * The delivery data is then handed to JalveVik on the handler thread.
 */
public class JalveVikConnect {

    /**
     * Created by the first getInstance call with the context given then; later calls ignore their
     * argument.
     */
    private static JalveVikConnect instance;

    private boolean connecting = false;

    /**
     * Set true only in onConnectSuccess and set false again only by notifyConnectFailed.
     */
    private boolean connected = false;

    private JalveVikListener listener = null;

    private Context context;

    /**
     * Static, so isConnecting can treat an unfinished task as in progress even after connecting
     * has been cleared.
     */
    private static Future<?> connectFuture;

    private JalveVikConnect(Context context){
        this.context = context;
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized JalveVikConnect getInstance(Context mContext){
        if(instance == null){
            instance = new JalveVikConnect(mContext);
        }
        return instance;
    }

    /**
     * Runs on the handler thread; connected is set before onConnectResponse so that the isConnect
     * check in loadAdsForMediaType passes.
     */
    private void onConnectSuccess(String  ratio, String zone) {
        connected = true;
        connecting = false;
        JalveVik.setLastErrorMessage(null);
        JalveVik.onConnectResponse(ratio, zone);
    }
    /**
     * Posted to the handler, so flag changes and the listener call happen on the same thread as
     * onConnectSuccess. An empty message leaves the recorded message untouched, which keeps the
     * text set by the 2001 branch. errorMessage must not be null.
     */
    private void notifyConnectFailed(final FailConnectReason errorStatusCode, final String errorMessage) {
        AdTaskRunner.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!errorMessage.equals("")) {
                    JalveVik.setLastErrorMessage(errorMessage);
                }
                connected = false;
                connecting = false;
                if(listener != null) {
                    listener.onConnectFailed(errorStatusCode);
                }
            }
        });
    }

    public boolean isConnect(){
        return connected;
    }

    public boolean isConnecting() {
        if (connecting ||
                (connectFuture != null && !connectFuture.isDone())) {
            AdLogger.verbose("The process Noah.connect() is already running on the background thread.");
            return true;
        }
        return false;
    }

    public void connect(Activity activity, final String appId, final String userId, final List<String> zoneIds, final JalveVikListener listener, final int sdkType) {
        if (isConnecting()) {
            return;
        }
        // init builds the client that the task later fetches with getInstance(context).
        final AdRequestClient client = AdRequestClient.init(context, appId, userId, sdkType);
        // appId and userId also serve as the OAuth consumer key and secret for these requests.
        client.setOauthConsumerKey(appId);
        client.setOauthConsumerSecret(userId);
        client.setSdkType(sdkType);
        // Set before the task is submitted, so a repeat call is refused even before connectFuture
        // is assigned.
        connecting = true;
        this.listener = listener;

        connectFuture = AdTaskRunner.getExecutor().submit(new Runnable() {

            @SuppressLint("NewApi")
            @Override
            public void run() {

                try {
                    AdLogger.debug("Noah.connect was called with appId:" + appId);
                    AdRequestClient connectClient = AdRequestClient.getInstance(context);
                    HttpResponse response = null;
                    int statusCode = 0;
                    String json;

                    // check device
                    try {
                        // The body is read inside the try, so the finally block closes the
                        // response on every path, including the early return on a non-200 status.
                        response = connectClient.requestCheckDevice();
                        statusCode = response.getStatusCode();
                        if (statusCode != HttpURLConnection.HTTP_OK) {
                            String errorMessage = "Noah Connection failed with status code:" + response.getStatusCode();
                            AdLogger.error(errorMessage);

                            notifyConnectFailed(FailConnectReason.NETWORK, errorMessage);

                            return;
                        }
                        // get json from http response
                        StringResponseHandler handler = new StringResponseHandler();
                        json = response.readBody(handler);
                        AdLogger.verbose("HTTP BODY:" + json);
                    } finally {
                        if (response != null) {
                            response.close();
                        }
                        response = null;
                    }

                    // Handle the Error Case
                    JSONObject supportInfo = new JSONObject(json);
                    // support_flag must read exactly "true"; any other value ends as UNSUPPORTED,
                    // and a missing key raises JSONException, which ends as NETWORK.
                    if (!(supportInfo.getString("support_flag").equals("true"))) {
                        AdLogger.info("This device is not supported by Noah SDK");
                        notifyConnectFailed(FailConnectReason.UNSUPPORTED, "This device is not supported by Noah SDK");
                        return;
                    }

                    // SDK issues an index request
                    String jsonData;
                    try {
                        response = connectClient.requestIndex();
                        int indexStatusCode = response.getStatusCode();

                        if (indexStatusCode != HttpURLConnection.HTTP_OK) {
                            String errorMessage = "Noah Connection failed with status code:" + response.getStatusCode();
                            AdLogger.error(errorMessage);

                            notifyConnectFailed(FailConnectReason.NETWORK, errorMessage);

                            return;
                        }

                        StringResponseHandler handler = new StringResponseHandler();
                        jsonData = response.readBody(handler);
                        AdLogger.verbose("HTTP BODY:" + jsonData);
                    } finally {
                        if (response != null) {
                            response.close();
                        }
                        response = null;
                    }

                    JSONObject result = new JSONObject(jsonData);
                    int responseStatus = result.getInt("status");
                    // A positive status carries an errors array, and each entry is logged and
                    // recorded as the last error message. Only code 2001 stops the connect. For
                    // errors with codes 1000 then 2001, both messages are recorded in turn, then
                    // NETWORK is sent with an empty message so the 2001 text remains.
                    if (responseStatus > 0) {
                        JSONArray errors = result.getJSONArray("errors");
                        for (int i = 0; i < errors.length(); i++) {
                            JSONObject error = errors.getJSONObject(i);
                            String errorMessage = "Noah Connect failed: " + error.getString("message");
                            AdLogger.error(errorMessage);
                            JalveVik.setLastErrorMessage(errorMessage);
                            int errorCode = error.getInt("code");
                            if (errorCode == 2001) {

                                notifyConnectFailed(FailConnectReason.NETWORK, "");

                                return;
                            }
                        }
                    }

                    boolean deliveryFlag = result.getBoolean("delivery_flag");
                    if (!deliveryFlag) {

                        notifyConnectFailed(FailConnectReason.NOT_DELIVERY, "");

                        return;
                    }
                    // Both values are turned back into strings here and parsed again by JalveVik
                    // on the handler thread.
                    final String  deliveryRatio = result.getJSONArray("delivery_ratio").toString();
                    final String  deliveryZone = result.getJSONObject("delivery_zone").toString();
                    AdTaskRunner.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            onConnectSuccess(deliveryRatio, deliveryZone);
                        }
                    });
                } catch (IOException | PackageManager.NameNotFoundException | NoSuchAlgorithmException | JSONException | InvalidKeyException e) {
                    // The exception text is appended directly after the prefix and becomes the
                    // last error message through notifyConnectFailed.
                    String errorMsg = "Noah.connect() failed." + e.getMessage();
                    AdLogger.error(e.getMessage(), e);
                    notifyConnectFailed(FailConnectReason.NETWORK, errorMsg);

                }
            }
        });
    }
}
