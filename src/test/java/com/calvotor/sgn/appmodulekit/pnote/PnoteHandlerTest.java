/*
 * Tests PnoteHandler through a host activity that plays the SGN framework and forwards its create
 * and new-intent calls. A launch or a later intent with a "message" extra clears the posted
 * notifications and logs "notification opened: <message>" under the "PnoteUtil" tag. A launch with
 * no message changes nothing. handedOn() reads that log, and notifications are counted through the
 * shadow NotificationManager.
 */
package com.calvotor.sgn.appmodulekit.pnote;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calvotor.sgn.sgnfw.common.actplugin.ActivityPluginHook;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PnoteHandlerTest {

    /**
     * Plays the SGN framework's activity: it is the hook, and calls the plug-in.
     */
    public static class HostActivity extends Activity implements ActivityPluginHook {
        /**
         * Set in onCreate, so it can be read only after the activity is created.
         */
        PnoteHandler plugin;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            plugin = new PnoteHandler(this);
            plugin.onCreate(savedInstanceState);
        }

        @Override
        protected void onNewIntent(Intent intent) {
            super.onNewIntent(intent);
            plugin.handleIntent(intent);
        }

        @Override
        public Activity getActivity() {
            return this;
        }
    }

    /**
     * The application's manager, shared by the tests; the shadow counts what is currently posted.
     */
    private static final NotificationManager notifications =
            (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Builds the intent a notification tap would carry, with the text in the "message" extra.
     */
    private static Intent tap(String message) {
        return new Intent(RuntimeEnvironment.getApplication(), HostActivity.class).putExtra("message", message);
    }

    /**
     * Collects every line logged under "PnoteUtil", in the order they were logged.
     */
    private static List<String> handedOn() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PnoteUtil")) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void notificationIntentsAtLaunchAndLaterReachPnoteAndAPlainLaunchIsLeftAlone() {
        notifications.notify(1, new Notification());
        // A plain launch with no message: notification 1 stays, so the count is 1.
        Robolectric.buildActivity(HostActivity.class, new Intent()).setup();
        assertEquals(1, shadowOf(notifications).size());

        ActivityController<HostActivity> host = Robolectric.buildActivity(HostActivity.class, tap("Energy is full")).setup();
        // A launch carrying a message clears the posted notification.
        assertEquals(0, shadowOf(notifications).size());
        notifications.notify(2, new Notification());
        // Goes through onNewIntent to handleIntent and clears notification 2.
        host.newIntent(tap("A gift arrived"));
        assertEquals(0, shadowOf(notifications).size());
        // Both messages appear in order, and the plain launch added nothing.
        assertEquals(List.of("notification opened: Energy is full", "notification opened: A gift arrived"), handedOn());
    }

    @Test
    public void senderIdIsTheProjectsString() {
        HostActivity host = Robolectric.buildActivity(HostActivity.class, new Intent()).setup().get();
        assertEquals("1234567890", host.plugin.getSenderID());
    }
}
