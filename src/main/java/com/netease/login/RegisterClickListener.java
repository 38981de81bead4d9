/*
 * Opens the registration page in a web view on click. The address is fetched from ProtocolUrls at
 * click time and passed in the "url" extra.
 */
package com.netease.login;

import android.content.Intent;
import android.view.View;

import com.netease.loginapi.url.ProtocolUrls;
import com.netease.mylibrary.WebViewActivity;

class RegisterClickListener implements View.OnClickListener {

    final URSLoginActivity activity;

    RegisterClickListener(URSLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("url", ProtocolUrls.getRegClientUrl());
        activity.startActivity(intent);
    }
}
