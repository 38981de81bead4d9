package com.netease.loginapi.http;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Accepts only the exact, case-sensitive host name "passport.example", with a certificate that
 * the platform's verifier finds issued for it.
 */
final class RegHostnameVerifier implements HostnameVerifier {

    @Override
    public boolean verify(String hostName, SSLSession sslSession) {
        return hostName.equals("passport.example")
                && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostName, sslSession);
    }

}
