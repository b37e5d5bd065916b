/*
 * An immutable key and value pair for one request parameter.
 */
package com.quicksdk.net;

/**
 * 一个请求参数
 */
public class RequestParam {

    public final String key;

    public final String value;

    public RequestParam(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
