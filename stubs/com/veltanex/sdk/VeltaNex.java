package com.veltanex.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.veltanex.listener.VeltaNexAdAvailabilityListener;
import com.veltanex.listener.VeltaNexAdListener;
import com.veltanex.listener.VeltaNexAdRewardListener;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the GPA video-ad SDK (an ad network, not rebuilt). The configured zones that STOCK
 * holds have an ad and are reported available on the main looper after configure. A reward show
 * starts, rewards with success and closes; a plain show starts and closes.
 */
public class VeltaNex {

    /**
     * The zone ids that have an ad; the example or a test fills it.
     */
    public static final Set<String> STOCK = ConcurrentHashMap.newKeySet();

    /**
     * The test device ids that the app has added.
     */
    public static final Set<String> TEST_DEVICES = ConcurrentHashMap.newKeySet();

    private static final List<VeltaNexAdAvailabilityListener> AVAILABILITY_LISTENERS = new CopyOnWriteArrayList<>();

    private static List<String> zones = Collections.emptyList();

    private static VeltaNexAdRewardListener rewardListener;

    public static void configure(Activity activity, String userId, String appId, String[] zoneIds) {
        zones = Arrays.asList(zoneIds);
        new Handler(Looper.getMainLooper()).post(() -> {
            for (String zoneId : zoneIds) {
                if (STOCK.contains(zoneId)) {
                    for (VeltaNexAdAvailabilityListener listener : AVAILABILITY_LISTENERS) {
                        listener.onVeltaNexAdAvailabilityChange(zoneId, true);
                    }
                }
            }
        });
    }

    public static boolean isReady(String zoneId) {
        return zones.contains(zoneId) && STOCK.contains(zoneId);
    }

    public static void showRewardVideo(String zoneId, VeltaNexAdListener listener) {
        if (isReady(zoneId)) {
            listener.onVeltaNexVideoStart(zoneId);
            if (rewardListener != null) {
                rewardListener.onVeltaNexAdReward(new VeltaNexAdReward(true));
            }
            listener.onVeltaNexVideoClose(zoneId);
        }
    }

    public static void showVideo(String zoneId, VeltaNexAdListener listener) {
        if (isReady(zoneId)) {
            listener.onVeltaNexVideoStart(zoneId);
            listener.onVeltaNexVideoClose(zoneId);
        }
    }

    public static void setSugarAdRewardListener(VeltaNexAdRewardListener listener) {
        rewardListener = listener;
    }

    public static void addAdAvailabilityListener(VeltaNexAdAvailabilityListener listener) {
        AVAILABILITY_LISTENERS.add(listener);
    }

    public static void addTestDevice(String deviceId) {
        TEST_DEVICES.add(deviceId);
    }
}
