package com.sysaren.linkme.lib.net.bridge;

import java.util.Map;

/**
 * Passes a request through a network's login server: setRequest hands in the request, build packs
 * it into getFields, and parse reads the server's answer into code, message and body.
 */
public abstract class Bridge {

    protected String url;

    protected Map<String, String> headers;

    protected Map<String, String> fields;

    protected int code;

    protected String message;

    protected String body;

    public void setRequest(String url, Map<String, String> headers, Map<String, String> fields) {
        this.url = url;
        this.headers = headers;
        this.fields = fields;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getBody() {
        return body;
    }

    public abstract void build() throws BridgeException;

    public abstract void parse(String data) throws BridgeException;

    public abstract String getUrl();

    public abstract Map<String, String> getHeaders();

    public abstract Map<String, String> getQueries();

    public abstract Map<String, String> getFields();
}
