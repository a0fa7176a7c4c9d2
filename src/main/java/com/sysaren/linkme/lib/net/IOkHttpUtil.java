/*
 * Declares the synchronous HTTP operations used by the library: getting or adapting a client,
 * cancelling by tag or all at once, GET, form POST, multipart upload and file download. The GET
 * and POST overloads grow step by step. They start from the bare URL and add headers and a tag,
 * then a proxy address, then explicit connect and socket timeouts. Request methods return the
 * response as a String. download returns nothing and takes a destination file and a progress
 * listener.
 */
package com.sysaren.linkme.lib.net;

import java.io.File;
import java.net.SocketAddress;
import java.util.Map;

import okhttp3.OkHttpClient;

public interface IOkHttpUtil {

    OkHttpClient getClient();

    OkHttpClient adapterClient(final SocketAddress proxySocketAddress, int connectTimeout, int socketTimeout);

    void cancel(final String tag);

    void cancelAll();

    String getSync(final String url);

    String getSync(final String url, final Map<String, String> headers, final String tag);

    String getSync(String url, final Map<String, String> headers, final String tag, final SocketAddress proxySocketAddress);

    String getSync(String url, final Map<String, String> headers, final String tag, final SocketAddress proxySocketAddress, int connectTimeout, int socketTimeout);

    String postSync(final String url, final Map<String, String> headers, final Map<String, String> fields, final String tag);

    String postSync(final String url, final Map<String, String> headers, final Map<String, String> fields, final String tag, final SocketAddress proxySocketAddress);

    String postSync(final String url, final Map<String, String> headers, final Map<String, String> fields, final String tag, final SocketAddress proxySocketAddress, int connectTimeout, int socketTimeout);

    String multiSync(final String url, final Map<String, String> headers, final Map<String, String> fields, final String imageFormFieldName,
                     final File image, final String tag, final SocketAddress proxySocketAddress, int connectTimeout, int socketTimeout);

    void download(String url, final Map<String, String> headers, File dest, OkHttpUtils.ProgressListener progressListener, final String tag);
}
