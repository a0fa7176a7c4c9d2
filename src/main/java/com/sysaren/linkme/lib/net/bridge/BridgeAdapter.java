/*
 * Maps a name string to a Bridge subclass and creates a new instance of it by reflection on each
 * lookup. It returns null when the name is unknown or the instance can't be created.
 */
package com.sysaren.linkme.lib.net.bridge;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * Bridge 转换器
 */
public class BridgeAdapter {

    private static final String TAG = "BridgeAdapter";

    /**
     * string type to bridge
     */
    private static final Map<String, Class<? extends Bridge>> BRIDGE_MAP = new HashMap<String, Class<? extends Bridge>>() {
        {
            put("test-wifi", ABridge.class);
        }
    };

    /**
     * 转换
     *
     * @param ssid 需要转换的Type
     * @return Bridge实例
     */

    public static Bridge adapterBridge(String ssid) {
        Bridge bridge = null;
        try {
            // Exact, case-sensitive match: "test-wifi" gives an ABridge, "Test-Wifi" gives null.
            Class<? extends Bridge> bridgeClass = BRIDGE_MAP.get(ssid);
            if (null != bridgeClass) {
                // If there is no no-argument constructor, this throws NoSuchMethodException, which
                // is logged below, and null is returned. setAccessible lets a non-public
                // constructor be used too.
                Constructor<? extends Bridge> constructor = bridgeClass.getDeclaredConstructor();
                if (null != constructor) {
                    constructor.setAccessible(true);
                    bridge = constructor.newInstance();
                }
            }
        } catch (Exception e) {
            Log.w(TAG, e);
        }
        return bridge;
    }
}
