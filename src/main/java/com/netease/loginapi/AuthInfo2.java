package com.netease.loginapi;

/**
 * The constructor takes username before token and tokenId, and key last, which is not the field
 * order.
 */
public class AuthInfo2 {
    private String appId;
    private String domain;
    private String key, product, token, tokenId, username;

    public AuthInfo2(String appId, String username, String token, String tokenId, String product, String domain, String key) {
        this.appId = appId;
        this.username = username;
        this.token = token;
        this.tokenId = tokenId;
        this.product = product;
        this.domain = domain;
        this.key = key;
    }
}
