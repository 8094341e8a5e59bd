/*
 * Checks that, for app-fallback, gpa's stock-outs reach the ad server as a nostock report for each
 * of its zones, and that with only maio stocked the reward zone still ends up ready.
 */
package jp.co.calvotor.jalvevik.unity;

import static org.junit.Assert.assertTrue;

import java.util.List;

import jp.maio.sdk.android.MaioAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FallbackTest {

    @Test
    public void aFirstNetworkWithoutStockIsReportedAndTheNextDelivers() throws Exception {
        // Only maio is given stock, so the gpa zones have no ad to offer.
        MaioAds.STOCK.addAll(List.of("maio-reward", "maio-interstitial"));
        UnityHost unity = new UnityHost();
        unity.connectUntilAvailable("app-fallback");
        unity.awaitRecords("nostock app=app-fallback network=gpa media=gpa-media zone=gpa-reward error=AD_STOCK_OUT",
                "nostock app=app-fallback network=gpa media=gpa-media zone=gpa-interstitial error=AD_STOCK_OUT");
        assertTrue(unity.plugin.isReady("reward"));
    }
}
