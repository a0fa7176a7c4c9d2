package com.sysaren.linkme.lib.net;

/**
 * What a request's callback is told.
 */
public enum BaseStatus {
    SUCCESS,
    /** no answer, or one that is not 2xx */
    NETWORK_ERROR,
    /** the answer does not parse into the request's class */
    PARSE_ERROR
}
