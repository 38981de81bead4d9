/*
 * Account and password login screen. A login click calls attemptLogin, which validates the input
 * and then either initializes the app with the login service or sends a login request. The service
 * answers through handleMessage, and most replies are acted on only when their arg2 matches
 * requestId, so stale replies are ignored. Success ends in LoginRequestTask and completeLogin. The
 * loading view's visibility doubles as state: visible means a login the user started is under way.
 */
package com.netease.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Toast;

import com.netease.login.error.LoginErrorMessages;
import com.netease.login.util.InputValidator;
import com.netease.login.task.LoginRequestTask;
import com.netease.loginapi.AccountStore;
import com.netease.loginapi.LoginTicket;
import com.netease.loginapi.LoginApi;
import com.netease.loginapi.LoginApiHolder;
import com.netease.mobidroid.DATracker;
import com.netease.qiannvhelper.R;

import java.util.ArrayList;
import java.util.List;

public class URSLoginActivity extends AppCompatActivity implements Handler.Callback {

    private AutoCompleteTextView accountInput;

    private EditText passwordInput;

    String[] emailSuffixes = new String[]{ "@163.com", "@126.com", "@qq.com", "@gmail.com", "@yeah.net", "@sina.com",
            "@139.com", "@hotmail.com", "@sohu.com", "@sina.cn", "@yahoo.com", "@msn.com" };

    private View loadingView;

    private Handler handler;

    private LoginApi loginClient;

    /**
     * Id of the latest tracked request, compared with each reply's arg2. attemptLogin and the 101
     * branch replace it.
     */
    private int requestId = 123;

    @Override
    public boolean handleMessage(Message msg) {
        // Messages still queued after destruction are swallowed instead of touching released
        // views.
        if (isDestroyed()) {
            return true;
        }

        switch (msg.what) {
        case 101:
            // If the reply matches and the loading view shows a user-started attempt, the fields
            // are read again and the login is sent, replacing requestId. Any other 101 reply
            // fetches shared tickets instead.
            if (msg.arg2 == requestId && loadingView.getVisibility() == View.VISIBLE) {
                String usernameInp = accountInput.getText().toString().trim().replace(" ", "");
                String passwordInp = passwordInput.getText().toString();
                requestId = loginClient.requestUrsLogin(usernameInp, passwordInp);
            } else {
                loginClient.getTickets();
            }
            break;

        case 401:
            if (msg.arg2 == requestId) {
                hideLoading();
                Toast.makeText(getApplicationContext(),
                        getString(R.string.login_tip_init_fail, LoginErrorMessages.getErrorMessage(URSLoginActivity.this, msg.arg1)),
                        Toast.LENGTH_SHORT).show();
            }
            break;

        case 106:
            // Unlike the other replies, 106 is not checked against requestId.
            new LoginRequestTask(this).execute();
            break;

        case 406:
            if (msg.arg2 == requestId) {
                hideLoading();
                Toast.makeText(
                        getApplicationContext(),
                        getString(R.string.login_tip_login_fail, LoginErrorMessages.getErrorMessage(URSLoginActivity.this,
                                msg.arg1)), Toast.LENGTH_SHORT).show();
            }
            break;

        case 109:
            // shared login tickets arrive as a JSON array
            if (loadingView.getVisibility() == View.INVISIBLE) {
                List<LoginTicket> credentials = new ArrayList<LoginTicket>();
                String json = msg.obj.toString();
                try {
                    org.json.JSONArray tickets = new org.json.JSONArray(json);
                    for (int i = 0; i < tickets.length(); i++) {
                        // A malformed entry is skipped without losing the rest. "logo" is required
                        // through getString, while the other fields fall back to empty strings
                        // through optString.
                        try {
                            org.json.JSONObject ticket = (org.json.JSONObject) tickets.get(i);
                            credentials.add(new LoginTicket(ticket.getString("logo"), ticket.optString("product"),
                                    ticket.optString("productName"), ticket.optString("scheme"), ticket.optString("ticket"), ticket
                                            .optString("uico"), ticket.optString("username")));
                        } catch (org.json.JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The next screen gets the raw JSON plus the count of entries that parsed. For
                    // example, three entries with one bad one give a count of 2.
                    if (credentials.size() > 0) {
                        Intent intent = new Intent(this, ShareLoginActivity.class);
                        intent.putExtra("extra_tickets", json);
                        intent.putExtra("extra_tickets_count", credentials.size());
                        startActivity(intent);
                    }
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }
            }
            break;

        case 501:
            if (msg.arg2 == requestId) {
                hideLoading();
                Toast.makeText(this, R.string.login_tip_network_err, Toast.LENGTH_SHORT).show();
            }
            break;

        case 502:
            if (msg.arg2 == requestId) {
                hideLoading();
                Toast.makeText(this, R.string.login_tip_request_err, Toast.LENGTH_SHORT).show();
            }
            break;

        default:
            break;
        }

        return true;
    }

    public void attemptLogin() {
        // Spaces are removed anywhere in the account, not only at the ends.
        final String username = accountInput.getText().toString().trim().replace(" ", "");
        final String password = passwordInput.getText().toString();

        if (!InputValidator.isValidAccount(username)) {
            Toast.makeText(this, R.string.login_tip_type_account_error, Toast.LENGTH_SHORT).show();
        } else if (!InputValidator.isValidPassword(password)) {
            Toast.makeText(this, R.string.login_tip_type_password_err, Toast.LENGTH_SHORT).show();
        } else {
            // Shown before the request goes out, so that the 101 reply can recognize a
            // user-started attempt.
            loadingView.setVisibility(View.VISIBLE);

            // With no stored account the app is initialized first. The matching 101 reply then
            // sends the actual login.
            if (AccountStore.isAccountMissing()) {
                requestId = loginClient.initMobApp();
            } else {
                requestId = loginClient.requestUrsLogin(username, password);
            }
        }
    }

    public void hideLoading() {
        // INVISIBLE is the value handleMessage reads as "no login under way".
        if (loadingView.getVisibility() != View.INVISIBLE) {
            loadingView.setVisibility(View.INVISIBLE);
        }
    }

    public void completeLogin() {
        LoginManager lm = LoginManager.getInstance();
        // The flag is set before canAutoLogin because that check requires it. If no token is
        // stored, the screen stays open.
        lm.setInitialized(true);

        if (lm.canAutoLogin()) {
            sendLoginSuccessBroadcast();
            DATracker.getInstance().loginUser(lm.getInitAccount());
            finish();
        }
    }

    public void sendLoginSuccessBroadcast() {
        Intent intent = new Intent("com.netease.qiannv.LoginSuccessfully");
        sendBroadcast(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new Handler(this);
        // Registered before the rest of setup, so replies to the initMobApp or getTickets call at
        // the end of onCreate find the handler.
        LoginApiHolder.getInstance().registerHandler(handler);

        setContentView(R.layout.activity_urslogin);

        loadingView = findViewById(R.id.layout_view_loading);

        accountInput = (AutoCompleteTextView) findViewById(R.id.auto_complete_text_view_account);
        accountInput.setAdapter(new AccountSuggestAdapter(this));

        passwordInput = (EditText) findViewById(R.id.edit_text_password);

        View loginBtn = findViewById(R.id.button_login);
        // Each button is optional in the layout; a missing one is simply left unwired.
        if (loginBtn != null) {
            loginBtn.setOnClickListener(new URSLoginClickListener(this));
        }

        View registerBtn = findViewById(R.id.button_register);
        if (registerBtn != null) {
            registerBtn.setOnClickListener(new RegisterClickListener(this));
        }

        View forgetPwdBtn = findViewById(R.id.button_forget_password);
        if (forgetPwdBtn != null) {
            forgetPwdBtn.setOnClickListener(new ForgetPasswordClickListener(this));
        }

        loginClient = LoginApiHolder.getInstance();
        // initialize with the login service if no account is stored, otherwise fetch shared tickets
        if (AccountStore.isAccountMissing()) {
            loginClient.initMobApp();
        } else {
            loginClient.getTickets();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // handler is nulled after cleanup, so a second pass through this block is skipped.
        if (handler != null) {
            LoginApiHolder.getInstance().unregisterHandler(handler);
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(DATracker.getInstance() != null) {
            DATracker.getInstance().close();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // If a session token is already stored when the screen comes back, the login is completed
        // without a new request.
        if (LoginManager.getInstance().hasSessionToken()) {
            new LoginRequestTask(URSLoginActivity.this).execute();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(DATracker.getInstance() != null) {
            DATracker.getInstance().resume();
        }
    }
}
