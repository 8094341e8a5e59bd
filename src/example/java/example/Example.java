/*
 * Runs the project's plug-ins one after another in a single Robolectric run and prints what each
 * one does. It starts a local ad server, sets the jalvevik.base_url system property to the
 * server's URL, fills the maio stock and builds a Unity activity. It then works through video ads,
 * in-app purchase, push notifications, the network receiver, the countdown and the double-click
 * listener. The server and the property must be in place before connect is called. The server is
 * stopped only at the end, so every step before that can reach it.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calvotor.devtech.amazoniap.IAPMain;
import com.calvotor.sgn.appmodulekit.pnote.PnoteHandler;
import com.calvotor.sgn.sgnfw.common.actplugin.ActivityPluginHook;
import com.unity3d.player.UnityPlayerActivity;
import com.veltanex.network.NetworkReceiver;
import com.veltanex.overlay.CountdownView;
import com.veltanex.overlay.DoubleClickListener;

import java.time.Duration;
import java.util.List;

import jp.co.calvotor.jalvevik.unity.JalveVikUnityPlugin;
import jp.jalvevik.server.AdServer;
import jp.maio.sdk.android.MaioAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays the hosts (Unity, the SGN framework, an app) against the project's plug-ins
 * under Robolectric, and prints what Unity receives, what the ad server records and what the
 * other parts do. Not a test: it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /**
     * The SGN framework's activity: it is the hook, and calls the plug-in.
     */
    public static class FrameworkActivity extends Activity implements ActivityPluginHook {
        /**
         * Stays null until onCreate runs, so it is read only after setup() has created the
         * activity.
         */
        PnoteHandler pnote;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The handler is built after super.onCreate and gets this activity as its hook.
            pnote = new PnoteHandler(this);
            pnote.onCreate(savedInstanceState);
        }

        @Override
        protected void onNewIntent(Intent intent) {
            super.onNewIntent(intent);
            // Intents sent to the already running activity, such as a second notification tap, go
            // to the plug-in here.
            pnote.handleIntent(intent);
        }

        @Override
        public Activity getActivity() {
            // The activity is its own hook, so it hands back itself.
            return this;
        }
    }

    /**
     * Lets the main looper, and the clock, run on while background work comes back.
     */
    private static void runFor(int seconds) throws InterruptedException {
        // Each step moves the looper clock by 250 ms and then sleeps 50 ms of real time, so
        // background threads can post their results. For example, runFor(5) makes 20 steps: 5 s of
        // looper time and about 1 s of real waiting.
        for (int i = 0; i < seconds * 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
        }
    }

    @Test
    public void run() throws Exception {
        // Sends Robolectric's log output, including the Unity messages, to standard output.
        ShadowLog.stream = System.out;
        AdServer server = AdServer.start();
        // Set before connect, so that any connect made later sees the local server's address.
        System.setProperty("jalvevik.base_url", server.getBaseUrl());
        // Adds two entries to MaioAds.STOCK so that maio has ads to give.
        MaioAds.STOCK.addAll(List.of("maio-reward", "maio-interstitial"));
        // setup() takes the activity through create, start and resume.
        UnityPlayerActivity unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();

        System.out.println("== Unity: video ads (the app's first network, GPA, has no stock; maio has)");
        JalveVikUnityPlugin ads = new JalveVikUnityPlugin(unity);
        ads.setTestDevice(true, "example-device");
        ads.connect("app-fallback", "secret-fallback", new String[] {"reward", "interstitial"});
        // Gives the connect and the zone loading time to finish before their state is printed.
        runFor(5);
        System.out.println("isConnect() = " + ads.isConnect() + ", isReady(reward) = " + ads.isReady("reward")
                + ", getVersion() = " + ads.getVersion());
        ads.showRewardVideo("reward");
        ads.showInterstitialVideo("interstitial");
        // Lets the show calls run and deliver their results.
        runFor(1);

        System.out.println("== Unity: in-app purchase");
        // CreateInstance's result has to be cast to IAPMain before the IAPMain methods can be
        // called.
        IAPMain iap = (IAPMain) IAPMain.CreateInstance();
        iap.SetUnityActivity(unity);
        iap.getItemDetails("coins_100,coins_500,gems_1");
        iap.Buy("coins_100");
        iap.getPurchaseUpdates();
        // Delivers the store's replies, which are posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== SGN framework: push notifications");
        NotificationManager notifications = (NotificationManager) unity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posted before the tap, so the count printed later shows whether the tap cleared it.
        notifications.notify(1, new Notification());
        Intent tap = new Intent(unity, FrameworkActivity.class).putExtra("message", "Your energy is full");
        ActivityController<FrameworkActivity> framework = Robolectric.buildActivity(FrameworkActivity.class, tap).setup();
        notifications.notify(2, new Notification());
        // newIntent reaches the running activity's onNewIntent, which passes the second message to
        // the plug-in.
        framework.newIntent(new Intent(tap).putExtra("message", "A gift arrived"));
        System.out.println("notifications left: " + shadowOf(notifications).size()
                + ", getSenderID() = " + framework.get().pnote.getSenderID());

        System.out.println("== An app: network receiver, countdown, double click");
        NetworkReceiver receiver = new NetworkReceiver();
        receiver.setListener(type -> System.out.println("network type changed: " + type));
        unity.registerReceiver(receiver, NetworkReceiver.CONNECTIVITY_FILTER);
        // The receiver was registered just before, so this broadcast reaches it once the looper is
        // idled.
        unity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("isWifiConnected = " + NetworkReceiver.isWifiConnected(unity)
                + ", isMobileConnected = " + NetworkReceiver.isMobileConnected(unity));
        CountdownView countdown = new CountdownView(unity);
        countdown.setTime(5);
        countdown.hide();
        // The TextView at child 0 shows the time that was set, here 5.
        System.out.println("countdown shows " + ((TextView) countdown.getChildAt(0)).getText()
                + ", visible after hide() = " + (countdown.getVisibility() == View.VISIBLE));
        View button = new View(unity);
        button.setOnClickListener(new DoubleClickListener() {
            @Override
            public void onDoubleClick(View v) {
                System.out.println("double click");
            }
        });
        // The two clicks follow each other at once, well inside the listener's double-click
        // window, so the second click is reported as a double click.
        button.performClick();
        button.performClick();
        // Stopped last, because the ad steps above talk to it.
        server.stop();
    }
}
