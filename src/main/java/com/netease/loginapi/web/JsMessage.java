package com.netease.loginapi.web;

/**
 * One JSON-RPC call from the page: its id, method and params (a JSON string).
 */
public class JsMessage {

    public final int id;
    public final String method;
    public final String params;

    public JsMessage(int id, String method, String params) {
        this.id = id;
        this.method = method;
        this.params = params;
    }
}
