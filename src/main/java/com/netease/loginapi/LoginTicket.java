package com.netease.loginapi;

/**
 * The constructor takes the values in the order of their keys in the tickets JSON (logo, product,
 * productName, scheme, ticket, uico, username), which is not the field order.
 */
public class LoginTicket {
    private String logo;
    private String uico;
    private String username, ticket, productName, scheme, product;

    public LoginTicket(String logo, String product, String productName, String scheme, String ticket, String uico, String username) {
        this.logo = logo;
        this.product = product;
        this.productName = productName;
        this.scheme = scheme;
        this.ticket = ticket;
        this.uico = uico;
        this.username = username;
    }
}
