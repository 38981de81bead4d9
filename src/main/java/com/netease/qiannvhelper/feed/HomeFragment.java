/*
 * Home screen holding the account card and a set of shortcut buttons. refreshAccount puts the card
 * into one of three states on every start: not logged in, logged in but unbound, or bound to a
 * stored player. The account button then acts by state: it starts login, scans a QR code whose
 * text drives a bind task, or shows a confirm dialog whose onConfirm drives an unbind task. A new
 * bind or unbind task starts only while none of that kind is held, and onStart shows the loading
 * layer while either is held. The other buttons open pages and log a tracking event, most only
 * when logged in.
 */
package com.netease.qiannvhelper.feed;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.login.LoginManager;
import com.netease.login.URSWebViewActivity;
import com.netease.mobidroid.DATracker;
import com.netease.mylibrary.QRCodeScanActivity;
import com.netease.mylibrary.WebViewActivity;
import com.netease.mylibrary.net.Logger;
import com.netease.qiannvhelper.MyTreeHoleActivity;
import com.netease.qiannvhelper.QueueActivity;
import com.netease.qiannvhelper.R;
import com.netease.qiannvhelper.bean.PlayerBean;
import com.netease.qiannvhelper.dialog.UnbindCallback;
import com.netease.qiannvhelper.dialog.UnbindDialog;
import com.netease.qiannvhelper.fetch.BindPlayerTask;
import com.netease.qiannvhelper.fetch.UnbindPlayerTask;
import com.netease.qiannvhelper.prefs.PreferenceHelper;
import com.netease.qiannvhelper.util.TaskFaceUtils;

public class HomeFragment extends android.support.v4.app.Fragment implements View.OnClickListener, UnbindCallback {

    /**
     * Chosen by refreshAccount and read by onClick; starting as NO_LOGIN makes a click before the
     * first refresh go to login.
     */
    private LoginState state = LoginState.NO_LOGIN;
    private TextView accountNameView;
    private ImageView avatarView;
    private Button accountButton;
    /**
     * Only cleared here in onDestroy; a new bind starts only while this is null.
     */
    public BindPlayerTask bindTask;
    /**
     * Nulled in onDestroyView along with the other view references.
     */
    public FrameLayout loadingLayer;
    public UnbindPlayerTask unbindTask;

    /**
     * Needs a stored player id; with none, or with an unbind task already held, nothing happens
     * and no event is tracked.
     */
    private void startUnbind() {
        String playerId = PreferenceHelper.getPlayerId(getContext());
        if (this.unbindTask == null && !TextUtils.isEmpty(playerId)) {
            DATracker.getInstance().trackEvent("action_to_unbind");
            this.unbindTask = new UnbindPlayerTask(this, playerId);
            this.unbindTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    /**
     * The scanned text is passed on as the record id; a second scan while a bind task is held is
     * ignored.
     */
    private void startBind(String recordId) {
        if (this.bindTask == null) {
            DATracker.getInstance().trackEvent("action_to_bind");
            this.bindTask = new BindPlayerTask(this, recordId);
            this.bindTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    /**
     * Does nothing once onDestroyView() has cleared the views. The checks run in this order: not logged in,
     * then a stored player (bound), then logged in but not bound.
     */
    public void refreshAccount() {
        if (this.accountNameView != null) {
            if (!LoginManager.getInstance().canAutoLogin()) {
                this.state = LoginState.NO_LOGIN;
                this.accountNameView.setText(R.string.account_unlogin);
                this.avatarView.setImageResource(R.drawable.ic_user_unlogin);
                this.accountButton.setText(R.string.account_go_to_login);
                return;
            }
            // The bound state comes only from the stored player, with no network check.
            PlayerBean player = PreferenceHelper.getPlayer(getContext());
            if (player != null) {
                this.state = LoginState.BIND;
                this.accountNameView.setText(player.name);
                this.accountButton.setText("解除绑定");
                this.avatarView.setImageResource(TaskFaceUtils.getFaceResId(player.career, player.sex));
                return;
            }
            this.state = LoginState.NO_BIND;
            String accountName = LoginManager.getInstance().getInitAccount();
            // Shows only the part of the account name before the first '@', e.g. name@host shows
            // name.
            this.accountNameView.setText(accountName.substring(0, accountName.indexOf("@")));
            this.accountButton.setText("扫码绑定");
            this.avatarView.setImageResource(R.drawable.face_unknow);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onConfirm() {
        // Called back by the UnbindDialog that onClick creates with this fragment as its callback;
        // unbinding starts only from here.
        startUnbind();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the QR scan started from the account button.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            // The scanner returns its decoded text under the "coded_content" extra.
            String content = data.getStringExtra("coded_content");
            startBind(content);
            Logger.log("解码结果： \n" + content);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All shortcut buttons share this fragment as their listener, and onClick tells them apart
        // by view id.
        view.findViewById(R.id.button_go_to_check_in).setOnClickListener(this);

        view.findViewById(R.id.button_go_to_queue).setOnClickListener(this);
        view.findViewById(R.id.button_go_to_my_tree_hole).setOnClickListener(this);
        view.findViewById(R.id.button_go_to_forum).setOnClickListener(this);
        view.findViewById(R.id.button_go_to_dream_island).setOnClickListener(this);
        view.findViewById(R.id.button_go_to_weibo).setOnClickListener(this);
        view.findViewById(R.id.button_go_to_baidu_forum).setOnClickListener(this);
        // View references are kept only between here and onDestroyView.
        accountNameView = (TextView) view.findViewById(R.id.text_view_account);
        avatarView = (ImageView) view.findViewById(R.id.image_view_account_head);
        accountButton = (Button) view.findViewById(R.id.button_account);
        accountButton.setOnClickListener(this);
        loadingLayer = (FrameLayout) view.findViewById(R.id.layout_view_loading);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshing on every start picks up login or binding changes made on other screens.
        refreshAccount();
        // The loading layer is shown exactly while a bind or unbind task is held.
        if (this.bindTask != null || this.unbindTask != null) {
            if (this.loadingLayer.getVisibility() == View.GONE) {
                this.loadingLayer.setVisibility(View.VISIBLE);
            }
        } else if (this.loadingLayer.getVisibility() == View.VISIBLE) {
            this.loadingLayer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Running tasks are not touched here, so a bind or unbind can outlive the view; only
        // onDestroy drops them.
        this.accountNameView = null;
        this.avatarView = null;
        this.accountButton = null;
        this.loadingLayer = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_account:
                // The action follows the state from the last refreshAccount, not a fresh login
                // check.
                switch (this.state) {
                    case NO_LOGIN:
                        LoginManager.startLogin(getContext());
                        return;
                    case NO_BIND:
                        // Request code 1 links the scan result back to onActivityResult.
                        startActivityForResult(new Intent(getContext(), QRCodeScanActivity.class), 1);
                        return;
                    case BIND:
                        // The dialog only asks; unbinding starts when it calls onConfirm.
                        UnbindDialog.newInstance(this).show(getChildFragmentManager(), "unbind_check_dialog");
                        return;
                    default:
                        return;
                }
            case R.id.button_go_to_check_in:
                // Login-gated shortcuts follow one pattern: when logged in, track the event and
                // open the page; otherwise show a toast and start login without tracking.
                if (LoginManager.getInstance().canAutoLogin()) {
                    DATracker.getInstance().trackEvent("face_exchange");
                    // Gated pages open in URSWebViewActivity, while the ungated ones below use
                    // WebViewActivity.
                    URSWebViewActivity.start(getContext(), "http://checkin.example/app/signin/", getString(R.string.app_activity_scores_exchange));
                    return;
                }
                Toast.makeText(getContext(), R.string.toast_no_login, Toast.LENGTH_SHORT).show();
                LoginManager.startLogin(getContext());
                return;
            case R.id.button_go_to_queue:
                if (LoginManager.getInstance().canAutoLogin()) {
                    DATracker.getInstance().trackEvent("face_queue");
                    startActivity(new Intent(getContext(), QueueActivity.class));
                    return;
                }
                Toast.makeText(getContext(), R.string.toast_no_login, Toast.LENGTH_SHORT).show();
                LoginManager.startLogin(getContext());
                return;
            case R.id.button_go_to_my_tree_hole:
                if (LoginManager.getInstance().canAutoLogin()) {
                    DATracker.getInstance().trackEvent("face_my_tree_hole");
                    startActivity(new Intent(getContext(), MyTreeHoleActivity.class));
                    return;
                }
                Toast.makeText(getContext(), R.string.toast_no_login, Toast.LENGTH_SHORT).show();
                LoginManager.startLogin(getContext());
                return;
            case R.id.button_go_to_forum:
                if (LoginManager.getInstance().canAutoLogin()) {
                    DATracker.getInstance().trackEvent("face_forum");
                    URSWebViewActivity.start(getContext(), "http://forum.example/app/api.php?action=loginbbs", getString(R.string.app_activity_forum));
                    return;
                }
                Toast.makeText(getContext(), R.string.toast_no_login, Toast.LENGTH_SHORT).show();
                LoginManager.startLogin(getContext());
                return;
            // The Baidu forum and Weibo shortcuts need no login and always open.
            case R.id.button_go_to_baidu_forum:
                DATracker.getInstance().trackEvent("face_baidu");
                WebViewActivity.start(getContext(), "http://tieba.baidu.com/f?kw=%E5%80%A9%E5%A5%B3ol&pn=0&", getString(R.string.app_activity_baidu_forum));
                return;
            case R.id.button_go_to_weibo:
                DATracker.getInstance().trackEvent("face_weibo");
                WebViewActivity.start(getContext(), "http://m.weibo.cn/u/1000000000", getString(R.string.app_activity_weibo));
                return;
            case R.id.button_go_to_dream_island:
                if (LoginManager.getInstance().canAutoLogin()) {
                    DATracker.getInstance().trackEvent("face_dream_island");
                    URSWebViewActivity.start(getContext(), "http://island.example/md/app/login", getString(R.string.app_activity_dream_island));
                    return;
                }
                Toast.makeText(getContext(), R.string.toast_no_login, Toast.LENGTH_SHORT).show();
                LoginManager.startLogin(getContext());
                return;
            default:
                return;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This only drops the references; the tasks themselves are not cancelled here.
        this.bindTask = null;
        this.unbindTask = null;
    }


}
