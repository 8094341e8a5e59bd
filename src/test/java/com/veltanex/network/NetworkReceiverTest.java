/*
 * Before each test, registers a NetworkReceiver on the application context with a listener that
 * collects each type it reports. switchTo sets the active network on the shadow
 * ConnectivityManager, broadcasts CONNECTIVITY_ACTION and idles the looper so the receiver runs.
 * The tests show that the listener hears only changes between connected and not connected.
 */
package com.veltanex.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkReceiverTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A new list for each test, because JUnit creates a new instance of the test class for every
     * test.
     */
    private final List<NetworkReceiver.NetworkType> heard = new ArrayList<>();

    @Before
    public void register() {
        NetworkReceiver receiver = new NetworkReceiver();
        receiver.setListener(heard::add);
        context.registerReceiver(receiver, NetworkReceiver.CONNECTIVITY_FILTER);
    }

    /**
     * Makes the given network type the active one, or none for -1, and broadcasts the change.
     */
    private void switchTo(int type) {
        // For -1 there is no active network, which means no connection. Any other value gives a
        // CONNECTED network of that type.
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(info);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idles the looper so the broadcast reaches the receiver before the next step asserts
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listenerHearsEachConnectedStateChange() {
        switchTo(ConnectivityManager.TYPE_WIFI);
        assertTrue(NetworkReceiver.isWifiConnected(context));
        // Dropping to no network between wifi and mobile is what makes each of the three switches
        // a change.
        switchTo(-1);
        switchTo(ConnectivityManager.TYPE_MOBILE);
        assertTrue(NetworkReceiver.isMobileConnected(context));
        assertFalse(NetworkReceiver.isWifiConnected(context));
        assertEquals(List.of(NetworkReceiver.NetworkType.WIFI, NetworkReceiver.NetworkType.NONE, NetworkReceiver.NetworkType.MOBILE), heard);
    }

    @Test
    public void anUnchangedConnectedStateIsNotReported() {
        // Not heard, so the receiver's starting state already counts as not connected.
        switchTo(-1);
        switchTo(ConnectivityManager.TYPE_WIFI);
        // Wifi to mobile keeps the device connected, so nothing is reported; only WIFI was heard.
        switchTo(ConnectivityManager.TYPE_MOBILE);
        assertEquals(List.of(NetworkReceiver.NetworkType.WIFI), heard);
    }
}
