/*
 * Wraps OkHttp for blocking GET, form POST and multipart upload, plus background file download and
 * cancel by tag. Each blocking call builds its Request through request(), which attaches url,
 * headers and the tag. It then derives a client from CLIENT with adapterClient and runs it through
 * execute, which yields the 2xx body or null. Derived clients share CLIENT's dispatcher, so cancel
 * and cancelAll reach their calls as well as downloads, which run on CLIENT directly.
 */
package com.sysaren.linkme.lib.net;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Proxy;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Synchronous GET, POST and multipart calls, asynchronous downloads and cancelling by tag, all on
 * one shared OkHttpClient. A request's tag is the tag string it was given.
 */
public class OkHttpUtils {

    /**
     * The single base client; its dispatcher, and so the set of calls cancel can see, is shared by
     * every derived client.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * OkHttp invokes both methods on one of its own background threads, not the caller's.
     */
    public interface ProgressListener {

        /**
         * @param total the content length, -1 when it is unknown
         */
        void onProgress(long current, long total);

        /**
         * Called once per download, after the last onProgress or with false on failure.
         */
        void onFinish(boolean success);
    }

    public static OkHttpClient getClient() {
        return CLIENT;
    }

    /**
     * A client made from the shared one, so it shares its dispatcher and cancel(tag) reaches its
     * calls. Timeouts are in milliseconds.
     */
    public static OkHttpClient adapterClient(final SocketAddress proxySocketAddress, int connectTimeout, int socketTimeout) {
        // The socket timeout covers both read and write: (proxy, 1000, 2000) gives connect 1000
        // ms, read 2000 ms and write 2000 ms.
        OkHttpClient.Builder builder = CLIENT.newBuilder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(socketTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(socketTimeout, TimeUnit.MILLISECONDS);
        // With a null address the derived client keeps CLIENT's proxy setting.
        if (null != proxySocketAddress)
            builder.proxy(new Proxy(Proxy.Type.HTTP, proxySocketAddress));
        return builder.build();
    }

    /**
     * tag must not be null; calls whose request tag differs or is null are left running.
     */
    public static void cancel(final String tag) {
        // Copies queued and running calls into a new list first, so cancelling does not iterate
        // the dispatcher's live collections.
        List<Call> calls = new ArrayList<>(CLIENT.dispatcher().queuedCalls());
        calls.addAll(CLIENT.dispatcher().runningCalls());
        for (Call call : calls) {
            if (tag.equals(call.request().tag()))
                call.cancel();
        }
    }

    /**
     * Cancels every call on the shared dispatcher, whatever its tag and whichever derived client
     * started it.
     */
    public static void cancelAll() {
        CLIENT.dispatcher().cancelAll();
    }

    public static String getSync(final String url) {
        return getSync(url, null, null);
    }

    public static String getSync(final String url, final Map<String, String> headers, final String tag) {
        return getSync(url, headers, tag, null);
    }

    public static String getSync(String url, final Map<String, String> headers, final String tag, final SocketAddress proxySocketAddress) {
        // Without explicit timeouts, CLIENT's own connect and read timeouts are reused; the read
        // value also becomes the write timeout.
        return getSync(url, headers, tag, proxySocketAddress, CLIENT.connectTimeoutMillis(), CLIENT.readTimeoutMillis());
    }

    public static String getSync(String url, final Map<String, String> headers, final String tag, final SocketAddress proxySocketAddress,
                                 int connectTimeout, int socketTimeout) {
        // A fresh derived client per call, so each call's proxy and timeouts apply to it alone.
        return execute(adapterClient(proxySocketAddress, connectTimeout, socketTimeout), request(url, headers, tag).build());
    }

    public static String postSync(final String url, final Map<String, String> headers, final Map<String, String> fields, final String tag) {
        return postSync(url, headers, fields, tag, null);
    }

    public static String postSync(final String url, final Map<String, String> headers, final Map<String, String> fields, final String tag,
                                  final SocketAddress proxySocketAddress) {
        return postSync(url, headers, fields, tag, proxySocketAddress, CLIENT.connectTimeoutMillis(), CLIENT.readTimeoutMillis());
    }

    public static String postSync(final String url, final Map<String, String> headers, final Map<String, String> fields, final String tag,
                                  final SocketAddress proxySocketAddress, int connectTimeout, int socketTimeout) {
        // Null fields yield an empty form body, yet the request is still a POST; values are
        // form-encoded, so "a b" is sent as user=a%20b.
        FormBody.Builder body = new FormBody.Builder();
        if (null != fields) {
            for (Map.Entry<String, String> entry : fields.entrySet())
                body.add(entry.getKey(), entry.getValue());
        }
        return execute(adapterClient(proxySocketAddress, connectTimeout, socketTimeout),
                request(url, headers, tag).post(body.build()).build());
    }

    /**
     * Sends fields as form parts and image as a file part named imageFormFieldName.
     */
    public static String multiSync(final String url, final Map<String, String> headers, final Map<String, String> fields, final String imageFormFieldName,
                                   final File image, final String tag, final SocketAddress proxySocketAddress, int connectTimeout, int socketTimeout) {
        // multipart/form-data with the text fields first and the file part last.
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (null != fields) {
            for (Map.Entry<String, String> entry : fields.entrySet())
                body.addFormDataPart(entry.getKey(), entry.getValue());
        }
        // image must not be null; the part carries the file's own name as filename and the file's
        // bytes.
        body.addFormDataPart(imageFormFieldName, image.getName(),
                RequestBody.create(MediaType.parse("application/octet-stream"), image));
        return execute(adapterClient(proxySocketAddress, connectTimeout, socketTimeout),
                request(url, headers, tag).post(body.build()).build());
    }

    /**
     * Writes the body to dest in the background, reporting each chunk to onProgress and the outcome
     * once to onFinish.
     */
    public static void download(String url, final Map<String, String> headers, final File dest, final ProgressListener progressListener,
                                final String tag) {
        // Runs asynchronously on CLIENT itself, so CLIENT's default timeouts and proxy apply, not
        // per-call ones.
        CLIENT.newCall(request(url, headers, tag).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection failure or cancellation reports only onFinish(false), with no
                // progress calls.
                progressListener.onFinish(false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                boolean success = false;
                // Closing the body releases the connection; a non-2xx answer leaves dest unwritten
                // and success false.
                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful()) {
                        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(dest)) {
                            // total is -1 when the server sends no Content-Length.
                            long total = body.contentLength();
                            long current = 0;
                            byte[] buffer = new byte[8192];
                            // Reports the running byte count after each chunk: a 10-byte body read
                            // in one chunk gives onProgress(10, 10).
                            for (int read; (read = in.read(buffer)) != -1; ) {
                                out.write(buffer, 0, read);
                                current += read;
                                progressListener.onProgress(current, total);
                            }
                        }
                        success = true;
                    }
                } catch (IOException e) {
                    // success stays false
                }
                // Reached on every completed response, including read or file-write errors caught
                // above.
                progressListener.onFinish(success);
            }
        });
    }

    /**
     * The tag set here is what cancel compares via call.request().tag().
     */
    private static Request.Builder request(String url, Map<String, String> headers, String tag) {
        Request.Builder builder = new Request.Builder().url(url).tag(tag);
        if (null != headers) {
            for (Map.Entry<String, String> entry : headers.entrySet())
                builder.addHeader(entry.getKey(), entry.getValue());
        }
        return builder;
    }

    /**
     * @return the body of a 2xx answer, or null when the call fails, is cancelled or is answered
     * otherwise
     */
    private static String execute(OkHttpClient client, Request request) {
        // Closes the response in every case; an IOException, which includes a cancelled call,
        // gives null rather than an exception.
        try (Response response = client.newCall(request).execute()) {
            return response.isSuccessful() ? response.body().string() : null;
        } catch (IOException e) {
            return null;
        }
    }
}
