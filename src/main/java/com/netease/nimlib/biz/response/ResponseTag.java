package com.netease.nimlib.biz.response;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The service id and command ids ('#'-separated, e.g. "1#2") of the packets a Response reads.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ResponseTag {

    int serviceId();

    /**
     * Retained at runtime, so both values can be read by reflection from the annotated Response
     * class.
     */
    String commandIds();
}
