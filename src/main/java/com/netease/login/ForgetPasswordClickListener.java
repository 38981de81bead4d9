/*
 * Opens a password recovery page in a web view when its view is clicked, passing the address under
 * the "url" extra.
 */
package com.netease.login;

import android.content.Intent;
import android.view.View;

import com.netease.mylibrary.WebViewActivity;

class ForgetPasswordClickListener implements View.OnClickListener {

    final URSLoginActivity activity;

    ForgetPasswordClickListener(URSLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("url", "http://reg.163.com/reg/reg_mob2_retake_pw.jsp");
        activity.startActivity(intent);
    }
}
