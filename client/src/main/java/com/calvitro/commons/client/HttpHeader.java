/*
 * Immutable pair of a request header's name and value; the value is held as an Object, so it need
 * not be a string.
 */
package com.calvitro.commons.client;

/**
 * Name and value of one request header.
 */
public class HttpHeader {

    private final String name;
    private final Object value;

    public HttpHeader(final String name, final Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
