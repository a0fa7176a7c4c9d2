/*
 * Runtime-retained annotation on fields that gives a request parameter's name and its METHOD,
 * which is POST unless set otherwise.
 */
package com.sysaren.linkme.lib.net;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * request parameter
 */

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface RequestParameter {
    String name() default "";

    METHOD method() default METHOD.POST;

    enum METHOD {POST, GET}
}
