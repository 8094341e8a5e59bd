/*
 * Checks that showing the reward zone as an interstitial, or the interstitial zone as a reward
 * video, sends Unity no message at all.
 */
package jp.co.calvotor.jalvevik.unity;

import static jp.co.calvotor.jalvevik.unity.UnityHost.messages;
import static org.junit.Assert.assertEquals;

import java.util.List;

import jp.maio.sdk.android.MaioAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WrongKindZoneTest {

    @Test
    public void aZoneShownAsTheOtherKindShowsNothing() throws Exception {
        MaioAds.STOCK.addAll(List.of("maio-reward", "maio-interstitial"));
        UnityHost unity = new UnityHost();
        unity.connectUntilAvailable("app-maio");

        // Counting from the size before the two shows leaves out the availability messages sent
        // during connect.
        int before = messages().size();
        unity.plugin.showRewardVideo("interstitial");
        unity.plugin.showInterstitialVideo("reward");
        assertEquals(List.of(), messages().subList(before, messages().size()));
    }
}
