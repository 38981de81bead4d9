package com.netease.loginapi.http;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Accepts only the exact, case-sensitive host name "passport.example".
 */
final class RegHostnameVerifier implements HostnameVerifier {

    @Override
    public boolean verify(String hostName, SSLSession sslSession) {
        return hostName.equals("passport.example");
    }

}
