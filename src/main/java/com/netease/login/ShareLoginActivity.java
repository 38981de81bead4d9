/*
 * Shows shared login tickets in a web view and lets the user pick one to sign in with. The tickets
 * arrive as a JSON string plus a count in the intent extras. The web view reports a pick to the
 * callback, which stores the exchange request id in requestId. The handler registered with the
 * login service matches replies against that id.
 */
package com.netease.login;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.netease.loginapi.LoginApiHolder;
import com.netease.loginapi.ui.ShareLoginWebView;
import com.netease.qiannvhelper.R;

public class ShareLoginActivity extends AppCompatActivity {

    ShareLoginWebView webView;

    private ShareLoginHandler handler;

    /**
     * Written by the callback and read by the handler; replies carrying any other id are ignored.
     */
    int requestId;

    private String tickets;

    private int ticketCount;

    private void initWebView() {
        findViewById(R.id.top_bar_button_back).setOnClickListener(new ShareLoginBackListener(this));

        webView = (ShareLoginWebView) findViewById(R.id.login_webview);
        webView.start(tickets, ticketCount, new ShareLoginCallback(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new ShareLoginHandler(this);
        setContentView(R.layout.activity_share_login);
        LoginApiHolder.getInstance().registerHandler(handler);
        ((TextView) findViewById(R.id.top_bar_title)).setText(R.string.login_activity_share);
        // Must be read before initWebView, which hands both values to the web view.
        tickets = getIntent().getStringExtra("extra_tickets");
        ticketCount = getIntent().getIntExtra("extra_tickets_count", 0);
        initWebView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering and clearing queued messages keeps replies from reaching a finished
        // activity.
        LoginApiHolder.getInstance().unregisterHandler(handler);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the menu key so that it does nothing on this screen.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
