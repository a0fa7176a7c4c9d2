/*
 * Builds an HTTP request from the subclass's own annotated fields and delivers the parsed answer
 * on the main thread. execute first lets setDefaultReqHeader fill headers, then reflects over
 * every @RequestParameter field. GET fields go into the URL query and all others into form fields,
 * and any POST field makes the call a POST. A new thread sends it through the shared IOkHttpUtil
 * and parses it with Gson into clazz. A main-looper Handler then passes one BaseStatus and the
 * data, or null, to the callback.
 */
package com.sysaren.linkme.lib.net;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Field;
import java.net.SocketAddress;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;

/**
 * A request whose parameters are its @RequestParameter fields. execute sends it in the background
 * and hands the answer, parsed with Gson into clazz, to the callback on the main thread.
 */
public abstract class BaseOkHttpRequest<T> {

    private static final String TAG = "BaseOkHttpRequest";

    /**
     * When true, each request's address, headers and fields, and each raw answer, are written to
     * the debug log.
     */
    protected static boolean DEBUG;

    /**
     * One helper instance shared by every request of every subclass.
     */
    private static final IOkHttpUtil OK_HTTP_UTIL = new OkHttpImpl();

    private static final Gson GSON = new Gson();

    /**
     * Filled by setDefaultReqHeader before each send.
     */
    protected final Map<String, String> headers = new HashMap<>();

    /**
     * Gson target type; an answer is only SUCCESS if it parses into a non-null instance of it.
     */
    private final Class<T> clazz;

    /**
     * Invoked exactly once per execute, always on the main thread.
     */
    private final IRequestCallBack<T> callback;

    public BaseOkHttpRequest(Class<T> clazz, IRequestCallBack<T> callback) {
        this.clazz = clazz;
        this.callback = callback;
    }

    /**
     * Must be a valid http or https URL, since HttpUrl.get throws IllegalArgumentException on the
     * calling thread otherwise.
     */
    protected abstract String getUrl();

    /**
     * Runs on the caller's thread at the start of every execute, before the fields are read;
     * overrides add to the same headers map.
     */
    protected void setDefaultReqHeader() {
        headers.put("Accept", "application/json");
    }

    protected SocketAddress getProxyAddress() {
        return null;
    }

    protected int getConnectTimeout() {
        return 10000;
    }

    protected int getSocketTimeout() {
        return 10000;
    }

    public void execute() {
        setDefaultReqHeader();
        final HttpUrl.Builder url = HttpUrl.get(getUrl()).newBuilder();
        final Map<String, String> fields = new HashMap<>();
        boolean hasPostField = false;
        // Walks from the runtime class up to Object, so annotated fields declared in superclasses
        // are sent too; subclass fields are visited first.
        for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                RequestParameter parameter = field.getAnnotation(RequestParameter.class);
                if (parameter == null)
                    continue;
                // Set before the null check, so a POST field whose value is null still turns the
                // request into a POST.
                hasPostField |= parameter.method() == RequestParameter.METHOD.POST;
                // Needed to read private or package-private fields from this base class.
                field.setAccessible(true);
                Object value;
                try {
                    value = field.get(this);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                if (value == null)
                    continue;
                // An empty name falls back to the field name, so `String lang` is sent as "lang".
                String name = parameter.name().isEmpty() ? field.getName() : parameter.name();
                // HttpUrl percent-encodes query values: "a&b" under name q becomes q=a%26b.
                if (parameter.method() == RequestParameter.METHOD.GET)
                    url.addQueryParameter(name, String.valueOf(value));
                else
                    fields.put(name, String.valueOf(value));
            }
        }
        final boolean post = hasPostField;
        // Every request of one subclass shares this tag, its fully qualified class name.
        final String tag = getClass().getName();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String address = url.build().toString();
                if (DEBUG)
                    Log.d(TAG, "request " + address + " headers " + headers + " fields " + fields);
                String answer = post
                        ? OK_HTTP_UTIL.postSync(address, headers, fields, tag, getProxyAddress(), getConnectTimeout(), getSocketTimeout())
                        : OK_HTTP_UTIL.getSync(address, headers, tag, getProxyAddress(), getConnectTimeout(), getSocketTimeout());
                if (DEBUG)
                    Log.d(TAG, "answer " + answer);
                // Status rules: a null answer is NETWORK_ERROR. Otherwise a parse exception, or
                // Gson returning null for an empty answer, gives PARSE_ERROR, and anything else
                // gives SUCCESS.
                BaseStatus status = BaseStatus.NETWORK_ERROR;
                T data = null;
                if (answer != null) {
                    try {
                        data = GSON.fromJson(answer, clazz);
                    } catch (JsonParseException e) {
                        Log.w(TAG, e);
                    }
                    status = data != null ? BaseStatus.SUCCESS : BaseStatus.PARSE_ERROR;
                }
                final BaseStatus result = status;
                final T parsed = data;
                // Hops back to the main thread so the callback can touch UI; the worker thread
                // ends after this post.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(result, parsed);
                    }
                });
            }
        }).start();
    }
}
