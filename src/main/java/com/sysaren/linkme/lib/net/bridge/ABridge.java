/*
 * A Bridge that packs the inherited headers, fields and url into one JSON string and sends it with
 * timestamp, nonce and signature as four form fields. parse reads code, msg and data from a JSON
 * reply into the inherited code, message and body. build must run before getFields, because
 * getFields only copies the values build stored.
 */
package com.sysaren.linkme.lib.net.bridge;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge
 */

public class ABridge extends Bridge {

    private String params;

    private String timestamp;

    private String nonce;

    private String signature;

    protected String des3key() {
        return "";
    }

    @Override
    public void build() throws BridgeException {
        try {
            // Any JSONException is turned into a BridgeException with a fixed message, so callers
            // deal with one exception type.
            params = buildParams();
        } catch (JSONException je) {
            throw new BridgeException("build params fail");
        }
        timestamp = "";
        nonce = "";
        signature = "";
    }

    /**
     * Example: headers {a=1}, fields {b=2} and url u give
     * {"headers":{"a":"1"},"params":{"b":"2"},"url":"u"}.
     */
    private String buildParams() throws JSONException {
        JSONObject object = new JSONObject();

        JSONObject temp = new JSONObject();
        // headers and fields must be non-null; an entry with a null value is dropped, since
        // JSONObject.put with null removes the key.
        for (Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();
             iterator.hasNext(); ) {
            Map.Entry<String, String> entry = iterator.next();

            temp.put(entry.getKey(), entry.getValue());
        }
        object.put("headers", temp);

        temp = new JSONObject();
        for (Iterator<Map.Entry<String, String>> iterator = fields.entrySet().iterator();
             iterator.hasNext(); ) {
            Map.Entry<String, String> entry = iterator.next();

            temp.put(entry.getKey(), entry.getValue());
        }
        object.put("params", temp);

        object.put("url", url);

        return object.toString();
    }

    @Override
    public String getUrl() {
        return "https://test-wifi.example:61443/pawf-uc/rest/member/v2/intellenceLogin";
    }

    @Override
    public Map<String, String> getHeaders() {
        // Returns a new empty map on each call; buildParams reads the inherited headers field
        // instead.
        return new HashMap<>();
    }

    @Override
    public Map<String, String> getQueries() {
        // Returns null rather than an empty map when there are no query parameters.
        return null;
    }

    @Override
    public Map<String, String> getFields() {
        Map<String, String> fields = new HashMap<>();
        // Before build runs, all four values are still null.
        fields.put("params", params);
        fields.put("timestamp", timestamp);
        fields.put("nonce", nonce);
        fields.put("signature", signature);
        return fields;
    }

    @Override
    public void parse(String data) throws BridgeException {
        // Null or empty data is ignored, leaving code, message and body as they were.
        if (null != data && data.length() > 0) {
            try {
                JSONObject object = new JSONObject(data);

                // A missing code, msg or data key, or a code that can't be read as an int, throws
                // and becomes a BridgeException. Fields assigned before the failure keep their new
                // values; for example, code is updated even if msg is missing.
                code = object.getInt("code");
                message = object.getString("msg");
                body = object.getString("data");
            } catch (JSONException je) {
                throw new BridgeException("parse data fail");
            }
        }
    }
}
