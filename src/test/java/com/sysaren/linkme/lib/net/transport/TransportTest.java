/*
 * Tests the Transport singleton against Robolectric's connectivity and Wi-Fi shadows. init must
 * register two network callbacks. Only one of them tracks the Wi-Fi network and its socket
 * factory, which it clears on loss, and release unregisters both. getWifiSSID must strip quotes
 * and map the unknown-SSID placeholder to null. isWifiConnected must need both Wi-Fi enabled and a
 * connected Wi-Fi network.
 */
package com.sysaren.linkme.lib.net.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

@RunWith(RobolectricTestRunner.class)
public class TransportTest {

    /**
     * The instance is shared process-wide, so tearDown releases it to undo init's registrations
     * between tests.
     */
    private final Transport transport = Transport.getInstance();

    private ShadowConnectivityManager connectivity;

    private WifiManager wifiManager;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        connectivity = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        transport.init(context);
    }

    @After
    public void tearDown() {
        transport.release();
    }

    @Test
    public void wifiCallbackTracksNetworkUntilLostAndReleaseUnregisters() {
        Network network = null;
        ConnectivityManager.NetworkCallback wifiCallback = null;
        int id = 0;
        // Each callback gets a distinct Network; the Wi-Fi callback is identified by its effect,
        // as the one after which getWifiNetwork returns that same object.
        for (ConnectivityManager.NetworkCallback callback : connectivity.getNetworkCallbacks()) {
            Network reported = ShadowNetwork.newInstance(++id);
            callback.onAvailable(reported);
            if (transport.getWifiNetwork() == reported) {
                network = reported;
                wifiCallback = callback;
            }
        }
        assertNotNull(wifiCallback);
        // A Wi-Fi network being tracked is what makes a socket factory available.
        assertNotNull(transport.getWifiNetworkSocketFactory());

        wifiCallback.onLost(network);
        assertNull(transport.getWifiNetwork());
        assertNull(transport.getWifiNetworkSocketFactory());

        // init registered exactly two callbacks, and release removes them all.
        assertEquals(2, connectivity.getNetworkCallbacks().size());
        transport.release();
        assertTrue(connectivity.getNetworkCallbacks().isEmpty());
    }

    @Test
    public void wifiSsidIsUnquotedAndPlaceholdersGiveNull() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // Supplicant state COMPLETED and an IP address make the shadow connection info look like
        // an established link.
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[]{10, 0, 0, 2}));
        // Android reports the SSID wrapped in quotes; Transport returns it bare as "Home".
        shadowOf(info).setSSID("\"Home\"");
        shadowOf(wifiManager).setConnectionInfo(info);
        assertEquals("Home", transport.getWifiSSID());

        // The platform placeholder for an unreadable SSID yields null, not the placeholder text.
        shadowOf(info).setSSID("<unknown ssid>");
        assertNull(transport.getWifiSSID());
    }

    @Test
    public void wifiConnectedNeedsWifiEnabledAndConnectedWifiNetwork() {
        // Leaves one connected Wi-Fi network, id 3, so only the Wi-Fi enabled flag varies below.
        connectivity.clearAllNetworks();
        connectivity.addNetwork(ShadowNetwork.newInstance(3), ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // A connected Wi-Fi network alone is not enough while Wi-Fi is switched off.
        wifiManager.setWifiEnabled(false);
        assertFalse(transport.isWifiConnected());

        wifiManager.setWifiEnabled(true);
        assertTrue(transport.isWifiConnected());
    }
}
