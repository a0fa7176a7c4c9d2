/*
 * Implements IOkHttpUtil by forwarding every call, with its arguments unchanged and in the same
 * order, to the static method of the same name in OkHttpUtils and returning its result. It keeps
 * no fields, so every instance acts on the same static OkHttpUtils state. A tag cancelled through
 * one instance reaches requests started through any other, and cancelAll is not limited to one
 * instance.
 */
package com.sysaren.linkme.lib.net;

import java.io.File;
import java.net.SocketAddress;
import java.util.Map;

import okhttp3.OkHttpClient;

public class OkHttpImpl implements IOkHttpUtil {

    @Override
    public OkHttpClient getClient() {
        // Nothing is cached here; each call asks OkHttpUtils again.
        return OkHttpUtils.getClient();
    }

    @Override
    public OkHttpClient adapterClient(final SocketAddress proxySocketAddress, int connectTimeout, int socketTimeout) {
        // The choice of client for a given proxy and pair of timeouts is made entirely in
        // OkHttpUtils.
        return OkHttpUtils.adapterClient(proxySocketAddress, connectTimeout, socketTimeout);
    }

    @Override
    public void cancel(final String tag) {
        // The tag is matched against the same tag strings the request and download methods accept.
        OkHttpUtils.cancel(tag);
    }

    @Override
    public void cancelAll() {
        OkHttpUtils.cancelAll();
    }

    @Override
    public String getSync(final String url) {
        // Shortest GET overload; the others add headers and a tag, then a proxy address, then the
        // two timeouts.
        return OkHttpUtils.getSync(url);
    }

    @Override
    public String getSync(final String url, final Map<String, String> headers, final String tag) {
        return OkHttpUtils.getSync(url, headers, tag);
    }

    @Override
    public String getSync(final String url, final Map<String, String> headers, final String tag, final SocketAddress proxySocketAddress) {
        return OkHttpUtils.getSync(url, headers, tag, proxySocketAddress);
    }

    @Override
    public String getSync(final String url, final Map<String, String> headers, final String tag, final SocketAddress proxySocketAddress,
                          int connectTimeout, int socketTimeout) {
        // connectTimeout and socketTimeout are both int, so the compiler would not catch them
        // swapped; keep this order matching OkHttpUtils.getSync.
        return OkHttpUtils.getSync(url, headers, tag, proxySocketAddress, connectTimeout, socketTimeout);
    }

    @Override
    public String postSync(final String url, final Map<String, String> headers, final Map<String, String> fields, final String tag) {
        return OkHttpUtils.postSync(url, headers, fields, tag);
    }

    @Override
    public String postSync(final String url, final Map<String, String> headers, final Map<String, String> fields, final String tag, final SocketAddress proxySocketAddress) {
        return OkHttpUtils.postSync(url, headers, fields, tag, proxySocketAddress);
    }

    @Override
    public String postSync(final String url, final Map<String, String> headers, final Map<String, String> fields, final String tag, final SocketAddress proxySocketAddress, int connectTimeout, int socketTimeout) {
        // Same ordering rule as the GET overload: the two int timeouts pass through connectTimeout
        // first.
        return OkHttpUtils.postSync(url, headers, fields, tag, proxySocketAddress, connectTimeout, socketTimeout);
    }

    /**
     * 上传的请求
     *
     * @param url                  url
     * @param headers              header map
     * @param fields               field map
     * @param imageFormFieldName   file tag name
     * @param image                the file to upload
     * @param tag                  the request tag in this request
     * @param proxySocketAddress   proxy server address ,if you use proxy
     * @param connectTimeout       time ms
     * @param socketTimeout        time ms
     * @return the response string
     */
    @Override
    public String multiSync(final String url, final Map<String, String> headers, final Map<String, String> fields, final String imageFormFieldName,
                            final File image, final String tag, final SocketAddress proxySocketAddress, int connectTimeout, int socketTimeout) {

        // imageFormFieldName and tag are both Strings, as are the two timeouts ints, so a
        // reordering here would still compile; keep the order matching OkHttpUtils.multiSync.
        return OkHttpUtils.multiSync(url, headers, fields, imageFormFieldName, image,
                tag, proxySocketAddress, connectTimeout, socketTimeout);
    }

    @Override
    public void download(String url, final Map<String, String> headers, File dest, OkHttpUtils.ProgressListener progressListener, final String tag) {
        // This method returns nothing, so the caller learns the outcome only through
        // progressListener, the dest file or an exception from OkHttpUtils.
        OkHttpUtils.download(url, headers, dest, progressListener, tag);
    }
}
