/*
 * Runs several connects one after another in a single test and checks the reason each failure
 * delivers to Unity. failedConnect counts the "JalveVik.OnConnectFailed" messages, connects, and
 * waits until a new failure has arrived and the connect has ended. It then reads the reason's
 * ordinal from the digits in the last message. The steps depend on their order: the test-device
 * flag is switched off partway through, and the server is stopped only before the final connect.
 */
package jp.co.calvotor.jalvevik.unity;

import static jp.co.calvotor.jalvevik.unity.UnityHost.await;
import static jp.co.calvotor.jalvevik.unity.UnityHost.messages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.List;

import jp.jalvevik.sdk.FailConnectReason;
import jp.jalvevik.sdk.JalveVik;
import jp.jalvevik.sdk.JalveVikConnect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * One connect after another in one process, as a game retries after a failure.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectFailureTest {

    private final UnityHost unity;

    public ConnectFailureTest() throws Exception {
        unity = new UnityHost();
    }

    /**
     * Connects and returns the reason that Unity got, once the connect has ended.
     */
    private int failedConnect(String appId, String secret) {
        // Counts the failures seen so far, so the wait below is for a new one and not an earlier
        // one.
        int failures = failures().size();
        unity.plugin.connect(appId, secret, UnityHost.ZONES);
        // Waits for both conditions, so the next connect never overlaps one that is still running.
        await(() -> failures().size() > failures
                && !JalveVikConnect.getInstance(RuntimeEnvironment.getApplication()).isConnecting());
        assertFalse(unity.plugin.isConnect());
        String last = failures().get(failures().size() - 1);
        // Removes every non-digit: "JalveVik.OnConnectFailed 2" becomes 2.
        return Integer.parseInt(last.replaceAll("\\D", ""));
    }

    private static List<String> failures() {
        List<String> failures = messages();
        failures.removeIf(message -> !message.startsWith("JalveVik.OnConnectFailed "));
        return failures;
    }

    @Test
    public void eachFailureReachesUnityWithItsReason() {
        // an app that gives no listener can still retry once its connect has failed
        JalveVik.connect(Robolectric.buildActivity(Activity.class).setup().get(), "app-quiet", "wrong-secret",
                List.of(UnityHost.ZONES), null, JalveVik.TYPE_UNITY);
        // With no listener there is no message to wait for, so the wait is only for the connect to
        // end.
        await(() -> !JalveVikConnect.getInstance(RuntimeEnvironment.getApplication()).isConnecting());

        unity.plugin.setTestDevice(true, "device-1");
        // In test-device mode a wrong secret fails with NETWORK, and the server records the
        // rejection in test mode.
        assertEquals(FailConnectReason.NETWORK.ordinal(), failedConnect("app-quiet", "wrong-secret"));
        assertEquals("Noah Connect failed: unknown app or wrong signature", unity.plugin.getLastErrorMessage());
        assertTrue(unity.server.getRecords().contains("index app=app-quiet rejected (test mode)"));

        unity.plugin.setTestDevice(false, null);
        // With test mode off, app-future fails with UNSUPPORTED and app-paused fails with
        // NOT_DELIVERY.
        assertEquals(FailConnectReason.UNSUPPORTED.ordinal(), failedConnect("app-future", "secret-future"));
        assertEquals(FailConnectReason.NOT_DELIVERY.ordinal(), failedConnect("app-paused", "secret-paused"));
        assertTrue(unity.server.getRecords().contains("index app=app-paused"));

        unity.server.stop();
        // With the server stopped, the connect cannot reach it, so it fails with NETWORK and a
        // connect failure message.
        assertEquals(FailConnectReason.NETWORK.ordinal(), failedConnect("app-quiet", "secret-quiet"));
        assertTrue(unity.plugin.getLastErrorMessage().startsWith("Noah.connect() failed."));
    }
}
