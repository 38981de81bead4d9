/*
 * Broadcast receiver that MyApplication registers for the login-success action.
 */
package com.netease.qiannvhelper.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.netease.login.LoginManager;
import com.netease.mylibrary.net.Logger;

public class LoginReceiver extends BroadcastReceiver {
    final MyApplication app;

    public LoginReceiver(MyApplication app){
        this.app = app;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log("MyApplication LoginReceiver收到登陆成功信息");
        // setAccount() stores the account and restarts push setup from the signature-fetch step.
        app.setAccount(LoginManager.getInstance().getInitAccount());
    }
}
