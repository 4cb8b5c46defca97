/*
 * Generic envelope that Gson fills from a backend response; only code, msg and data are read, and
 * a code equal to SUCCESS means success.
 */
package com.lanravio.common.net;

/** Envelope of every backend response: {"code": 200, "msg": "...", "data": ...}. */
public class BaseBean<T> {
    public static final int SUCCESS = 200;

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
