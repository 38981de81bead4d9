package com.netease.loginapi.web;

import android.util.Base64;

/**
 * Decodes the payload of a "yixinjsbridge://dispatch/" prompt: jsbridge.js sends the JSON-RPC
 * request as Base64 of its UTF-8 bytes.
 */
class PayloadDecoder {

    static byte[] decode(String payload) {
        return Base64.decode(payload, Base64.DEFAULT);
    }
}
