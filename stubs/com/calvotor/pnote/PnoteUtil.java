package com.calvotor.pnote;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.calvotor.sgn.sgnfw.common.DebugLog;

/**
 * Stand-in for the pnote push library (no registry serves it): handles the intent of a tap on a
 * push notification, whose extras carry the notification's message under "message".
 */
public class PnoteUtil {

    private static final String EXTRA_MESSAGE = "message";

    /**
     * Dismisses the app's notifications and hands the message on; any other intent is left alone.
     */
    public static void handleIntent(Activity activity, Intent intent) {
        if (intent == null || intent.getStringExtra(EXTRA_MESSAGE) == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        DebugLog.i("PnoteUtil", "notification opened: " + intent.getStringExtra(EXTRA_MESSAGE));
    }
}
