/*
 * Listens for connectivity broadcasts and sorts the active network into WIFI, MOBILE, NONE or
 * ERROR. The receiver is meant to be registered with CONNECTIVITY_FILTER, and it calls its
 * listener only when the connected flag flips, not on every broadcast. The static helpers ask
 * ConnectivityManager for the active network through getNetworkInfo, which turns any exception
 * into a null result.
 */
package com.veltanex.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import jp.jalvevik.sdk.internal.util.AdLogger;

public class NetworkReceiver extends BroadcastReceiver {

    public enum NetworkType {NONE, WIFI, MOBILE, ERROR}

    public static final IntentFilter CONNECTIVITY_FILTER = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

    /**
     * Last connected state reported; it starts false, so a first broadcast that finds no network
     * produces no callback.
     */
    private boolean connected;
    public NetworkListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean connected = false;
        NetworkType type = NetworkType.NONE;
        try {
            NetworkInfo info = getNetworkInfo(context);
            // Wi-Fi is tested first, and any other connected type falls into MOBILE, so an
            // ethernet link counts as MOBILE here but fails isMobileConnected.
            if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected()) {
                connected = true;
                type = NetworkType.WIFI;
            } else if (info != null && info.isConnected()) {
                connected = true;
                type = NetworkType.MOBILE;
            }
        } catch (Exception e) {
            // On an exception the local connected flag stays false, so ERROR reaches the listener
            // only when the previous state was connected.
            type = NetworkType.ERROR;
        }
        // A switch from WIFI to MOBILE keeps connected true and therefore produces no callback.
        if (this.connected != connected) {
            this.connected = connected;
            if (listener != null) {
                listener.onNetworkTypeChanged(type);
            }
        }
    }

    /**
     * Returns null both when there is no active network and when the service lookup throws; the
     * exception message is only logged at debug level.
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        NetworkInfo info = null;
        try {
            info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        } catch (Exception e) {
            AdLogger.debug(e.getMessage());
        }
        return info;
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileConnected(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public interface NetworkListener {
        void onNetworkTypeChanged(NetworkType type);
    }

    public void setListener(NetworkListener listener) {
        this.listener = listener;
    }

}
