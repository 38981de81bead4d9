/*
 * Carries a non-200 status code and error body from HttpHelper; the body is empty when no error
 * stream exists.
 */
package com.netease.loginapi.http;

public class HttpStatusException extends Exception {

    private int statusCode;

    private String body;

    HttpStatusException(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }

}
