/*
 * Holds the process-wide LoginApi, created once from the application context. Later calls return
 * the existing instance unchanged. A null context returns null.
 */
package com.netease.loginapi;

import android.content.Context;

public class LoginApiHolder {
    private static LoginApi instance = null;

    public static LoginApi getInstance() {
        return instance;
    }

    public static LoginApi initialize(Context context, String product, String serverPublicKey, String clientPrivateKey) {
        LoginApi loginApi = null;
        if (null == context) {
            loginApi = null;
        } else if (instance != null) {
            loginApi = instance;
        } else {
            synchronized (LoginApiHolder.class) {
                if (null == instance) {
                    // The instance is assigned before AccountStore is touched, because
                    // AccountStore reads its preferences through this instance's context.
                    instance = new LoginApiImpl(context.getApplicationContext());
                }
                // Product and keys are written only when no product is stored yet, so values saved
                // by an earlier run win over new arguments.
                if (null == AccountStore.getProduct()) {
                    AccountStore.setProduct(product);
                    AccountStore.setServerPublicKey(serverPublicKey);
                    AccountStore.setClientPrivateKey(clientPrivateKey);
                }
                loginApi = instance;
            }
        }
        return loginApi;
    }
}
