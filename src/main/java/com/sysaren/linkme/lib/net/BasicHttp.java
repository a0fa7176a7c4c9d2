/*
 * Holds process-wide HTTP defaults as statics: a debug flag changed through setDebug, no proxy
 * address, and connect and socket timeouts of 10000 and 15000.
 */
package com.sysaren.linkme.lib.net;

import java.net.SocketAddress;

public class BasicHttp {

    private static boolean isDebug;

    public static boolean isDebug() {
        return isDebug;
    }

    public static void setDebug(boolean isDebug) {
        BasicHttp.isDebug = isDebug;
    }

    public static SocketAddress getPAProxyAddress() {
        return null;
    }

    public static int getPAConnectTimeout() {
        return 10000;
    }

    public static int getPASocketTimeout() {
        return 15000;
    }
}
