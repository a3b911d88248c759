/*
 * Generic wrapper of type T around a server reply; getData returns its payload, or null if none
 * was set.
 */
package com.hjq.pre.http.model;

/**
 * The server's answer envelope: {@code {"code": .., "msg": "..", "data": ..}}; the app reads its data.
 */
public class HttpData<T> {

    private T data;

    public T getData() {
        return data;
    }
}
