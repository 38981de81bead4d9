package com.netease.login.util;

import android.text.TextUtils;

/**
 * Checks the sign-in form before a request is sent.
 */
public class InputValidator {

    /**
     * A mail address or a bare account name (LoginManager adds "@163.com" to a bare name).
     */
    public static boolean isValidAccount(String account) {
        return !TextUtils.isEmpty(account) && account.matches("[\\w.\\-]+(@[\\w\\-]+(\\.[\\w\\-]+)+)?");
    }

    public static boolean isValidPassword(String password) {
        return !TextUtils.isEmpty(password);
    }
}
