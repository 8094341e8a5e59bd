/*
 * Checks that gpa makes both zones available on a later round for app-again, when its stock comes
 * only after the server has recorded a request naming gpa.
 */
package jp.co.calvotor.jalvevik.unity;

import com.veltanex.sdk.VeltaNex;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecondRoundGpaTest {

    @Test
    public void gpaDeliversOnItsSecondRoundAfterAStockOut() throws Exception {
        new UnityHost().connectUntilSecondRound("gpa", () -> VeltaNex.STOCK.addAll(List.of("gpa-reward", "gpa-interstitial")));
    }
}
