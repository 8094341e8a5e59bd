package jp.co.calvotor.jalvevik.unity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.jalvevik.server.AdServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays Unity for the plug-in against the stand-in ad server, as the tests need it.
 */
class UnityHost {

    static final String[] ZONES = {"reward", "interstitial"};

    final AdServer server;

    final JalveVikUnityPlugin plugin;

    UnityHost() throws Exception {
        server = AdServer.start();
        System.setProperty("jalvevik.base_url", server.getBaseUrl());
        plugin = new JalveVikUnityPlugin(Robolectric.buildActivity(UnityPlayerActivity.class).setup().get());
    }

    /**
     * Connects as the app, whose secret is "secret-" and its name, and waits until Unity hears
     * that both zones have an ad.
     */
    void connectUntilAvailable(String appId) {
        plugin.connect(appId, "secret-" + appId.substring("app-".length()), ZONES);
        awaitMessage(availability("reward", true));
        awaitMessage(availability("interstitial", true));
    }

    /**
     * Connects as app-again, whose networks come round again (nend twice in a row first), gives
     * the named network its stock once its first round has run out, and waits until its next
     * round makes both zones available.
     */
    void connectUntilSecondRound(String network, Runnable giveStock) {
        plugin.connect("app-again", "secret-again", ZONES);
        await(() -> server.getRecords().stream().anyMatch(record -> record.contains(" network=" + network + " ")));
        giveStock.run();
        awaitMessage(availability("reward", true));
        awaitMessage(availability("interstitial", true));
    }

    /**
     * Shows each zone as its own kind and returns what Unity got meanwhile.
     */
    List<String> showBothZones() {
        int before = messages().size();
        plugin.showRewardVideo("reward");
        plugin.showInterstitialVideo("interstitial");
        return messages().subList(before, messages().size());
    }

    void awaitRecords(String... records) {
        await(() -> server.getRecords().containsAll(List.of(records)));
    }

    /**
     * The messages that Unity has received, as "object.method json".
     */
    static List<String> messages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    static void awaitMessage(String message) {
        await(() -> messages().contains(message));
    }

    /**
     * Runs the main looper, moving its clock past the SDK's timeouts, until the condition holds.
     */
    static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out; Unity got " + messages());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static String availability(String zoneId, boolean available) {
        return "JalveVik.OnVideoAvailabilityChange {\"zoneId\":\"" + zoneId + "\",\"available\":" + available + "}";
    }

    static String play(String zoneId, int type) {
        return "JalveVik.OnVideoPlay {\"zoneId\":\"" + zoneId + "\",\"type\":" + type + "}";
    }

    static final String REWARDED = "JalveVik.OnVideoReward {\"isSuccess\":true}";
}
