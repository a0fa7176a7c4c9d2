/*
 * Tests the bridge chosen for SSID "test-wifi", an ABridge. build must pack url, headers and
 * fields into a JSON "params" field, and parse must read code, msg and data. An unknown SSID gives
 * null. Malformed answers throw BridgeException, and neither they nor an empty answer change the
 * last parsed values.
 */
package com.sysaren.linkme.lib.net.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BridgeAdapterTest {

    @Test
    public void testWifiBridgePacksTheRequestAndParsesTheAnswer() throws Exception {
        Bridge bridge = BridgeAdapter.adapterBridge("test-wifi");
        assertTrue(bridge instanceof ABridge);

        bridge.setRequest("http://localhost/login", Collections.singletonMap("Accept", "application/json"),
                Collections.singletonMap("user", "u"));
        bridge.build();
        // The whole request travels as one JSON string under "params", with nested headers and
        // params objects plus url.
        JSONObject params = new JSONObject(bridge.getFields().get("params"));
        assertEquals("application/json", params.getJSONObject("headers").getString("Accept"));
        assertEquals("u", params.getJSONObject("params").getString("user"));
        assertEquals("http://localhost/login", params.getString("url"));

        // code is read as an int from the JSON number.
        bridge.parse("{\"code\":0,\"msg\":\"ok\",\"data\":\"d\"}");
        assertEquals(0, bridge.getCode());
        assertEquals("ok", bridge.getMessage());
        assertEquals("d", bridge.getBody());
    }

    @Test
    public void unknownSsidAndBadAnswers() throws Exception {
        assertNull(BridgeAdapter.adapterBridge("other-wifi"));

        Bridge bridge = BridgeAdapter.adapterBridge("test-wifi");
        // Sets known values first so the later checks can prove the failed and empty parses left
        // them untouched.
        bridge.parse("{\"code\":3,\"msg\":\"m\",\"data\":\"b\"}");
        // Both plain text and JSON without code are refused.
        for (String bad : new String[]{"not json", "{\"msg\":\"ok\",\"data\":\"d\"}"}) {
            try {
                bridge.parse(bad);
                fail(bad);
            } catch (BridgeException expected) {
                // parse refuses it
            }
        }
        bridge.parse("");
        assertEquals(3, bridge.getCode());
        assertEquals("m", bridge.getMessage());
        assertEquals("b", bridge.getBody());
    }
}
