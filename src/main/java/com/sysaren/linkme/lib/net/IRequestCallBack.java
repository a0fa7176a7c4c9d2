package com.sysaren.linkme.lib.net;

/**
 * T matches the clazz passed to the BasicRequest constructor.
 */
public interface IRequestCallBack<T> {

    /**
     * do not do time consuming task
     *
     * @param status goto BaseStatus,speed up
     * @param data   T Object
     */
    void onResponse(final BaseStatus status, final T data);
}
