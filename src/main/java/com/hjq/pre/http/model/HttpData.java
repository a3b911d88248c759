package com.hjq.pre.http.model;

/**
 * The server's answer envelope: {@code {"code": .., "msg": "..", "data": ..}}.
 */
public class HttpData<T> {

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
