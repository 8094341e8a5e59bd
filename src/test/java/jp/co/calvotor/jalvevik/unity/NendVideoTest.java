/*
 * Runs app-nend through the nend rewarded-video SDK without a test device: both zones become
 * available and play, the reward falls between the reward zone's play messages, and the server
 * records a playend for each zone.
 */
package jp.co.calvotor.jalvevik.unity;

import static jp.co.calvotor.jalvevik.unity.UnityHost.REWARDED;
import static jp.co.calvotor.jalvevik.unity.UnityHost.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import net.nend.android.NendAdRewardedVideo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NendVideoTest {

    @Test
    public void nendShowsRewardAndInterstitialVideos() throws Exception {
        // nend stock is keyed by integer ids, which reappear as the 101 and 102 prefixes of the
        // zone ids in the records below.
        NendAdRewardedVideo.STOCK.addAll(List.of(101, 102));
        UnityHost unity = new UnityHost();
        unity.connectUntilAvailable("app-nend");
        assertTrue(unity.plugin.isReady("reward"));

        assertEquals(List.of(play("reward", 1), REWARDED, play("reward", 2), play("interstitial", 1), play("interstitial", 2)),
                unity.showBothZones());
        // No test device was set, so these records carry no "(test mode)" suffix.
        unity.awaitRecords("playend app=app-nend network=nend media=nend-media zone=101.reward",
                "playend app=app-nend network=nend media=nend-media zone=102.interstitial");
    }
}
