/*
 * Checks that maio makes both zones available on a later round for app-again, when its stock comes
 * only after the server has recorded a request naming maio.
 */
package jp.co.calvotor.jalvevik.unity;

import java.util.List;

import jp.maio.sdk.android.MaioAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecondRoundMaioTest {

    @Test
    public void maioDeliversOnItsSecondRoundAfterAStockOut() throws Exception {
        new UnityHost().connectUntilSecondRound("maio", () -> MaioAds.STOCK.addAll(List.of("maio-reward", "maio-interstitial")));
    }
}
