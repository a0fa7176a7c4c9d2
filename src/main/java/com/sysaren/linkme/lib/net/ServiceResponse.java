/*
 * Serializable holder for a service reply's code, msg and data, all kept as Strings. toString
 * wraps each value in single quotes and prints null ones as null.
 */
package com.sysaren.linkme.lib.net;

import java.io.Serializable;

public class ServiceResponse implements Serializable {
    /** code */
    public String code;
    /** message */
    public String msg;
    /** data */
    public String data;

    @Override
    public String toString() {
        return "ServiceResponse{" +
                "code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                ", data='" + data + '\'' +
                '}';
    }
}
