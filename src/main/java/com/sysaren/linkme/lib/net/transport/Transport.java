/*
 * Keeps one process-wide instance that, after init, has ConnectivityManager callbacks record the
 * latest Wi-Fi and cellular network offering internet. Callers read those networks or their socket
 * factories, read the current Wi-Fi SSID, or ask whether a Wi-Fi or mobile connection is up.
 * Callbacks exist only from Lollipop on. On older releases the recorded networks stay null and the
 * connected checks use getAllNetworkInfo. Before init every getter returns null or false, and
 * release unregisters both callbacks.
 */
package com.sysaren.linkme.lib.net.transport;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import javax.net.SocketFactory;

/**
 * Tracks the wifi and cellular networks and provides their socket factories.
 */
public class Transport {

    private static final String TAG = "Transport";

    private ConnectivityManager connectivityManager;

    private WifiManager wifiManager;

    private WifiRegister wifiRegister;

    private CellularRegister cellularRegister;

    private static volatile Transport mInstance;

    private static final Object lock = new Object();

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists. Because
     * mInstance is volatile, no thread sees a partly built instance.
     */
    public static Transport getInstance() {
        if (mInstance == null) {
            synchronized (lock) {
                if (mInstance == null)
                    mInstance = new Transport();
            }
        }
        return mInstance;
    }

    public void init(Context context) {
        Log.d(TAG, "init");
        // The application context is used so the stored managers don't keep the caller's Activity
        // or Service alive.
        connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Building the registers also registers their network callbacks on API 21+, so network
        // tracking starts here.
        wifiRegister = new WifiRegister(connectivityManager);
        cellularRegister = new CellularRegister(connectivityManager);
    }

    /**
     * Only the callbacks are unregistered; the registers stay set, so the getters keep returning
     * the last network each one recorded.
     */
    public void release() {
        Log.d(TAG, "release");
        if (wifiRegister != null)
            wifiRegister.release();
        if (cellularRegister != null)
            cellularRegister.release();
    }

    /**
     * Null before init, below API 21, or while no matching Wi-Fi network is available.
     */
    public Network getWifiNetwork() {
        return wifiRegister != null ? wifiRegister.getNetwork() : null;
    }

    /**
     * Sockets from Network.getSocketFactory are bound to that network, so they use Wi-Fi even when
     * another network is the default. The result is null if no Wi-Fi network is recorded or on
     * releases before API 21.
     */
    public SocketFactory getWifiNetworkSocketFactory() {
        if (wifiRegister != null) {
            Network network = wifiRegister.getNetwork();
            if (network != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                return network.getSocketFactory();
        }
        return null;
    }

    public String getWifiSSID() {
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // Only a completed association that already has a non-zero IP address counts; an
            // address of 0 means none has been assigned yet.
            if (wifiInfo != null && wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                if (wifiInfo.getIpAddress() != 0) {
                    String ssid = wifiInfo.getSSID();
                    if (ssid != null) {
                        // Rejects the "<unknown ssid>" placeholder and "0x" in any case, ignoring
                        // surrounding spaces. Otherwise every double quote is removed, so "MyNet"
                        // in quotes comes back as MyNet.
                        if (ssid.contains("<unknown ssid>") || "0x".equalsIgnoreCase(ssid.trim()))
                            return null;
                        else
                            return ssid.replace("\"", "");
                    }
                }
            }
        }
        return null;
    }

    public Network getCellularNetwork() {
        return cellularRegister != null ? cellularRegister.getNetwork() : null;
    }

    /**
     * Same as the Wi-Fi variant, using the cellular register's network.
     */
    public SocketFactory getCellularNetworkSocketFactory() {
        if (cellularRegister != null) {
            Network network = cellularRegister.getNetwork();
            if (network != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                return network.getSocketFactory();
        }
        return null;
    }

    /**
     * Returns true once any network is of type TYPE_WIFI and in state CONNECTED, but only if Wi-Fi
     * is enabled. Any exception is logged and the result is false.
     */
    public boolean isWifiConnected() {
        try {
            if (wifiManager != null && wifiManager.isWifiEnabled()) {
                if (connectivityManager != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // From API 21 every Network is checked through its NetworkInfo; older
                        // releases scan getAllNetworkInfo directly.
                        Network[] networks = connectivityManager.getAllNetworks();
                        if (networks != null) {
                            NetworkInfo networkInfo = null;
                            for (Network network : networks) {
                                if (network != null) {
                                    try {
                                        // A failure for one network is printed and the loop
                                        // carries on to the next.
                                        networkInfo = connectivityManager.getNetworkInfo(network);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI &&
                                            networkInfo.getState().equals(NetworkInfo.State.CONNECTED))
                                        return true;
                                }
                            }
                        }
                    } else {
                        NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
                        if (networkInfos != null) {
                            for (NetworkInfo networkInfo : networkInfos) {
                                if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI &&
                                        networkInfo.getState() == NetworkInfo.State.CONNECTED)
                                    return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, e);
        }
        return false;
    }

    /**
     * Same scan as isWifiConnected, but for TYPE_MOBILE and without any enabled check; any
     * exception is logged and the result is false.
     */
    public boolean isCellularConnected() {
        try {
            if (connectivityManager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Network[] networks = connectivityManager.getAllNetworks();
                    if (networks != null) {
                        NetworkInfo networkInfo = null;
                        for (Network network : networks) {
                            if (network != null) {
                                try {
                                    networkInfo = connectivityManager.getNetworkInfo(network);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE &&
                                        networkInfo.getState().equals(NetworkInfo.State.CONNECTED))
                                    return true;
                            }
                        }
                    }
                } else {
                    NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
                    if (networkInfos != null) {
                        for (NetworkInfo networkInfo : networkInfos) {
                            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE &&
                                    networkInfo.getState() == NetworkInfo.State.CONNECTED)
                                return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, e);
        }
        return false;
    }

    /**
     * Shared part of both registers: it owns the callback and the last network that callback
     * reported.
     */
    private static class BaseRegister {

        /**
         * volatile because the callback can write it on a different thread from the ones calling
         * getNetwork.
         */
        volatile Network network;

        ConnectivityManager.NetworkCallback networkCallback;

        ConnectivityManager connectivityManager;

        BaseRegister(ConnectivityManager connectivityManager) {
            this.connectivityManager = connectivityManager;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Created only on API 21+; on older releases networkCallback stays null, which
                // release checks for.
                networkCallback = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        // Each onAvailable replaces the stored network, so with several matching
                        // networks the one that became available most recently is kept.
                        updateNetwork(network);
                    }

                    @Override
                    public void onLost(Network network) {
                        updateNetwork(null);
                    }
                };
            }
        }

        void release() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (connectivityManager != null && networkCallback != null) {
                    try {
                        // Android throws IllegalArgumentException for a callback that isn't
                        // registered. Catching it here means a second release call only logs a
                        // warning.
                        connectivityManager.unregisterNetworkCallback(networkCallback);
                    } catch (Exception e) {
                        Log.w(TAG, "unregister network callback exception.", e);
                    }
                }
            }
        }

        Network getNetwork() {
            return network;
        }

        /**
         * Subclasses override this to log each change after it is stored.
         */
        void updateNetwork(Network n) {
            network = n;
        }
    }

    private static class WifiRegister extends BaseRegister {

        WifiRegister(ConnectivityManager connectivityManager) {
            // super must run first, because it creates the networkCallback that the registration
            // below passes in.
            super(connectivityManager);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Matches networks with Wi-Fi transport that also declare internet capability; a
                // Wi-Fi network without that capability never reaches onAvailable.
                NetworkRequest.Builder request = new NetworkRequest.Builder()
                        .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);

                // registerNetworkCallback only observes matching networks; it does not ask the
                // system to bring one up.
                connectivityManager.registerNetworkCallback(request.build(), networkCallback);
            }
        }

        @Override
        void updateNetwork(Network n) {
            super.updateNetwork(n);
            Log.d(TAG, "WifiRegister update network " + n);
        }
    }

    private static class CellularRegister extends BaseRegister {

        CellularRegister(ConnectivityManager connectivityManager) {
            // super runs first for the same reason as in WifiRegister: it creates the callback
            // registered below.
            super(connectivityManager);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Same request shape as WifiRegister, but for cellular transport.
                NetworkRequest.Builder request = new NetworkRequest.Builder()
                        .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);

                connectivityManager.registerNetworkCallback(request.build(), networkCallback);
            }
        }

        @Override
        void updateNetwork(Network n) {
            super.updateNetwork(n);
            Log.d(TAG, "CellularRegister update network " + n);
        }
    }
}
