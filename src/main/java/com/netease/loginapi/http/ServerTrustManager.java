/*
 * Checks a server's certificate chain for HttpHelper's TLS connections by handing it to the
 * platform's default trust managers after basic argument checks.
 */
package com.netease.loginapi.http;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class ServerTrustManager implements X509TrustManager {

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Null or empty chains throw IllegalArgumentException rather than CertificateException, so
        // they are not reported as a certificate rejection.
        if (chain == null) {
            throw new IllegalArgumentException("checkServerTrusted: X509Certificate array is null");
        }

        if (chain.length <= 0) {
            throw new IllegalArgumentException("checkServerTrusted: X509Certificate is empty");
        }

        if (authType == null) {
            throw new CertificateException("checkServerTrusted: AuthType is not RSA");
        }

        // 判断证书链
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
            // A null KeyStore loads the system default trust store. Each manager it returns must
            // accept the chain, and any failure, including a cast error, is rethrown as
            // CertificateException.
            tmf.init((KeyStore)null);
            for(TrustManager tm: tmf.getTrustManagers()) {
                ((X509TrustManager)tm).checkServerTrusted(chain, authType);
            }
        } catch (Exception e) {
            throw new CertificateException(e);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }

}
