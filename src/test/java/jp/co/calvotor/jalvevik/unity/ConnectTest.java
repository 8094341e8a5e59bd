/*
 * Checks a successful connect and two simple calls made through UnityHost. An app with no ad
 * networks connects, both zones are reported unavailable, no error is left and the server records
 * the index request. The second test reads the version and the text of a toast.
 */
package jp.co.calvotor.jalvevik.unity;

import static jp.co.calvotor.jalvevik.unity.UnityHost.availability;
import static jp.co.calvotor.jalvevik.unity.UnityHost.awaitMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    @Test
    public void connectSignsInAndReportsZonesOfAnAppWithoutNetworksUnavailable() throws Exception {
        UnityHost unity = new UnityHost();
        assertFalse(unity.plugin.isConnect());

        unity.plugin.connect("app-quiet", "secret-quiet", UnityHost.ZONES);

        // Waits for each zone's availability message. isConnect is checked only after both have
        // arrived.
        awaitMessage(availability("reward", false));
        awaitMessage(availability("interstitial", false));
        assertTrue(unity.plugin.isConnect());
        assertEquals(null, unity.plugin.getLastErrorMessage());
        assertTrue(unity.server.getRecords().contains("index app=app-quiet"));
    }

    @Test
    public void versionAndToast() throws Exception {
        UnityHost unity = new UnityHost();
        assertEquals("1.0.0", unity.plugin.getVersion());
        unity.plugin.toast("hello");
        // Robolectric's ShadowToast keeps the text of the latest toast.
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }
}
