/*
 * Checks that nend makes both zones available on a later round for app-again, when its stock comes
 * only after the server has recorded a request naming nend.
 */
package jp.co.calvotor.jalvevik.unity;

import java.util.List;

import net.nend.android.NendAdRewardedVideo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecondRoundNendTest {

    @Test
    public void nendDeliversOnItsSecondRoundAfterAStockOut() throws Exception {
        new UnityHost().connectUntilSecondRound("nend", () -> NendAdRewardedVideo.STOCK.addAll(List.of(101, 102)));
    }
}
