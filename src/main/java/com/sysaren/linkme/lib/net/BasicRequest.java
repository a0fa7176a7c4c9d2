/*
 * Base for typed requests that feeds the BasicHttp defaults into BaseOkHttpRequest. Timeouts
 * always come from BasicHttp, and the proxy address comes from BasicHttp only when a subclass
 * makes supportProxy return true.
 */
package com.sysaren.linkme.lib.net;

import java.net.SocketAddress;

public abstract class BasicRequest<T> extends BaseOkHttpRequest<T> {

    static {
        // Copied once, when the class is initialized, so a later setDebug call leaves DEBUG
        // unchanged.
        DEBUG = BasicHttp.isDebug();
    }

    public BasicRequest(Class<T> clazz, IRequestCallBack<T> callback) {
        super(clazz, callback);
    }

    @Override
    protected void setDefaultReqHeader() {
        super.setDefaultReqHeader();
    }

    protected boolean supportProxy() {
        return false;
    }

    @Override
    protected SocketAddress getProxyAddress() {
        return supportProxy() ? BasicHttp.getPAProxyAddress() : super.getProxyAddress();
    }

    @Override
    protected int getConnectTimeout() {
        return BasicHttp.getPAConnectTimeout();
    }

    @Override
    protected int getSocketTimeout() {
        return BasicHttp.getPASocketTimeout();
    }
}
