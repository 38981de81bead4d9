/*
 * Web page screen that exchanges a ticket before loading when auto-login is possible, and
 * otherwise loads the plain url. A broadcast receiver lets pages reload content or send the user
 * to login. onStart reloads the page when the remembered account differs from the one seen at
 * creation. Cookies are cleared when the screen is destroyed.
 */
package com.netease.login;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.netease.login.task.ExchangeTicketTask;
import com.netease.mylibrary.WebViewActivity;

public class URSWebViewActivity extends WebViewActivity {

    private WebViewActionReceiver actionReceiver;

    String lastAccount;

    /**
     * Launches this screen with the url and title in the "url" and "title" extras.
     */
    public static void start(Context context, String url, String title) {
        Intent intent = new Intent();
        intent.setClass(context, URSWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }
    @Override
    public void loadUrl() {
        if (LoginManager.getInstance().canAutoLogin()) {
            new ExchangeTicketTask(this, url).execute();
        } else {
            loadFragment(url);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from request 102 reruns loadUrl, so the page reflects any change in login
        // state.
        if (requestCode == 102) {
            loadUrl();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actionReceiver = new WebViewActionReceiver(this);
        registerReceiver(actionReceiver, new IntentFilter("com.netease.action.WebViewAction"));

        lastAccount = LoginManager.getInstance().getInitAccount();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(actionReceiver);
        actionReceiver = null;

        CookieManager.getInstance().removeAllCookie();
    }

    @Override
    protected void onStart() {
        super.onStart();
        String currentAccount = LoginManager.getInstance().getInitAccount();
        if (!TextUtils.isEmpty(currentAccount) && !currentAccount.equals(lastAccount)) {
            loadUrl();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
