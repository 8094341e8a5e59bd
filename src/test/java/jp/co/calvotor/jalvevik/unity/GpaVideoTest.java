/*
 * Runs app-gpa through the GPA SDK stub on a test device: both zones become available and play,
 * the reward zone pays out, and the ad server records a test-mode playend for each zone.
 */
package jp.co.calvotor.jalvevik.unity;

import static jp.co.calvotor.jalvevik.unity.UnityHost.REWARDED;
import static jp.co.calvotor.jalvevik.unity.UnityHost.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veltanex.sdk.VeltaNex;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GpaVideoTest {

    @Test
    public void gpaShowsRewardAndInterstitialVideosOnATestDevice() throws Exception {
        VeltaNex.STOCK.addAll(List.of("gpa-reward", "gpa-interstitial"));
        UnityHost unity = new UnityHost();
        // Set before connecting; the check on TEST_DEVICES after connect shows that the id reached
        // the GPA SDK.
        unity.plugin.setTestDevice(true, "device-1");
        unity.connectUntilAvailable("app-gpa");
        assertTrue(VeltaNex.TEST_DEVICES.contains("device-1"));
        assertTrue(unity.plugin.isReady("reward"));

        // VeltaNex.showRewardVideo calls start, then the reward listener, then close, which puts
        // REWARDED between the reward zone's two play messages.
        assertEquals(List.of(play("reward", 1), REWARDED, play("reward", 2), play("interstitial", 1), play("interstitial", 2)),
                unity.showBothZones());
        // The "(test mode)" suffix appears only when a request carried the VIDEOADS-TESTMODE: 1
        // header.
        unity.awaitRecords("playend app=app-gpa network=gpa media=gpa-media zone=gpa-reward (test mode)",
                "playend app=app-gpa network=gpa media=gpa-media zone=gpa-interstitial (test mode)");
    }
}
