/*
 * Runs app-maio through the maio SDK with the test-device flag on: both zones become available and
 * play, the reward zone pays out, and the server records a test-mode playend for each zone.
 */
package jp.co.calvotor.jalvevik.unity;

import static jp.co.calvotor.jalvevik.unity.UnityHost.REWARDED;
import static jp.co.calvotor.jalvevik.unity.UnityHost.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import jp.maio.sdk.android.MaioAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MaioVideoTest {

    @Test
    public void maioShowsRewardAndInterstitialVideosOnATestDevice() throws Exception {
        MaioAds.STOCK.addAll(List.of("maio-reward", "maio-interstitial"));
        UnityHost unity = new UnityHost();
        unity.plugin.setTestDevice(true, "device-1");
        unity.connectUntilAvailable("app-maio");
        // The test-device flag set before connecting must have put the maio SDK into test mode.
        assertTrue(MaioAds.isAdTestMode());
        assertTrue(unity.plugin.isReady("reward"));

        // Unlike the gpa and nend tests, REWARDED comes after both reward play messages here, and
        // the list is compared in order.
        assertEquals(List.of(play("reward", 1), play("reward", 2), REWARDED, play("interstitial", 1), play("interstitial", 2)),
                unity.showBothZones());
        unity.awaitRecords("playend app=app-maio network=maio media=maio-media zone=maio-reward (test mode)",
                "playend app=app-maio network=maio media=maio-media zone=maio-interstitial (test mode)");
    }
}
