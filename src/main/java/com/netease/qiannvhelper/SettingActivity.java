/*
 * Settings screen with notification toggles, a web-push mask switch, login and logout, a manual
 * update check and an about dialog. The queue and game toggles flip a stored boolean and update
 * their icon at once. Each then starts a BaseSettingTask on the thread pool, passing the
 * preference key, a code and "1" or "2". That task is kept in notificationTask so that onStart can
 * show the loading overlay again. These toggles work only when login can complete automatically.
 * The game toggle also needs a stored player id. Update results arrive through the UpdateListener
 * callbacks, and a version found while the screen is stopped is held until the next onResume.
 */
package com.netease.qiannvhelper;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.login.LoginManager;
import com.netease.mobidroid.DATracker;
import com.netease.mylibrary.dialog.MessageDialog;
import com.netease.mylibrary.dialog.UpdateDialog;
import com.netease.mylibrary.net.Logger;
import com.netease.mylibrary.net.UpdateChecker;
import com.netease.mylibrary.net.UpdateListener;
import com.netease.mylibrary.params.VersionInfo;
import com.netease.qiannvhelper.app.PushApplication;
import com.netease.qiannvhelper.fetch.BaseSettingTask;
import com.netease.qiannvhelper.prefs.PreferenceHelper;

public class SettingActivity extends TrackingActivity implements View.OnClickListener, UpdateListener {


    /**
     * The toggle icons are looked up in onCreate, and their images are always set through
     * setSwitchIcon.
     */
    private ImageView pcQueueSwitch;

    private ImageView queueSwitch;

    private ImageView gameSwitch;

    private ImageView webSwitch;

    /**
     * Holds the most recently started setting task. While it is non-null, onStart makes the
     * loading overlay visible.
     */
    public BaseSettingTask notificationTask;

    private Button accountButton;

    /**
     * Holds a version reported while the activity was not started. onResume shows it once and then
     * clears it.
     */
    private VersionInfo pendingVersion;

    public FrameLayout loadingLayout;

    /**
     * Three icon states: a disabled switch shows the disabled icon whatever "on" is, and an
     * enabled switch shows the on or off clock.
     */
    private void setSwitchIcon(ImageView view, boolean enable, boolean on) {
        if (enable) {
            view.setImageResource(on ? R.drawable.ic_clock_on : R.drawable.ic_clock_off);
        } else {
            view.setImageResource(R.drawable.ic_clock_disable);
        }
    }

    private void showVersionDialog(VersionInfo info) {
        UpdateDialog.newInstance(info).show(getSupportFragmentManager(), "version_dialog");
    }

    /**
     * An empty stored account name means logged out and gives the login label. Otherwise the
     * logout label includes the name. The switches are refreshed too, because whether they are
     * enabled depends on login.
     */
    private void refreshAccountState() {
        LoginManager loginManager = LoginManager.getInstance();
        String userName = loginManager.getInitAccount();
        if (TextUtils.isEmpty(userName)) {
            accountButton.setText(R.string.login);
        } else {
            Logger.log("userName:" + userName);
            accountButton.setText(getString(R.string.logout, userName));
        }
        refreshSwitches();
    }

    /**
     * Listener callbacks can arrive after the activity is destroyed, so each returns early in that
     * case. A version is shown only while the screen is started; otherwise it is deferred to
     * onResume.
     */
    @Override
    public void onUpdateAvailable(VersionInfo info) {
        if (isDestroyed()) return;
        if (info != null) {
            if (started) {
                showVersionDialog(info);
            } else {
                pendingVersion = info;
            }
        }
    }

    @Override
    public void onMessage(String message) {
        if (isDestroyed()) return;
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestFinished() {
        if (isDestroyed()) return;
        if (loadingLayout != null) loadingLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onRequestStart() {
        if (isDestroyed()) return;
        if (loadingLayout != null) loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Covers the PC queue, queue and game switches. The web switch is set separately in onStart
     * and onClick, because it does not depend on login.
     */
    public void refreshSwitches() {
        if (LoginManager.getInstance().canAutoLogin()) {
            setSwitchIcon(pcQueueSwitch, true, PreferenceHelper.getBooleanSetting(this, "notification_pc_queue"));
            setSwitchIcon(queueSwitch, true, PreferenceHelper.getBooleanSetting(this, "notification_queue"));
            if (TextUtils.isEmpty(PreferenceHelper.getPlayerId(this))) {
                setSwitchIcon(gameSwitch, false, false);
            } else {
                setSwitchIcon(gameSwitch, true, PreferenceHelper.getBooleanSetting(this, "notification_game"));
            }
        } else {
            setSwitchIcon(pcQueueSwitch, false, false);
            setSwitchIcon(queueSwitch, false, false);
            setSwitchIcon(gameSwitch, false, false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_view_switch_notification_pc_queue:
                if (LoginManager.getInstance().canAutoLogin()) {
                    // The new state is the inverse of the stored one. The icon changes before the
                    // task runs, and the task gets the preference key, a code and "1" to enable or
                    // "2" to disable.
                    boolean newState = !PreferenceHelper.getBooleanSetting(this, "notification_pc_queue");
                    setSwitchIcon(pcQueueSwitch, true, newState);
                    notificationTask = new BaseSettingTask(this, "notification_pc_queue", "pcgjw", newState ? "1" : "2");
                    notificationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }
                break;
            case R.id.image_view_switch_notification_queue:
                if (LoginManager.getInstance().canAutoLogin()) {
                    boolean newQueueState = !PreferenceHelper.getBooleanSetting(this, "notification_queue");
                    setSwitchIcon(queueSwitch, true, newQueueState);
                    notificationTask = new BaseSettingTask(this, "notification_queue", "gjwz", newQueueState ? "1" : "2");
                    notificationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }
                break;
            case R.id.image_view_switch_notification_game:
                // The game toggle does nothing without a stored player id, which matches the
                // disabled icon that refreshSwitches shows in that case.
                if (LoginManager.getInstance().canAutoLogin() && !TextUtils.isEmpty(PreferenceHelper.getPlayerId(this))) {
                    boolean newGameState = !PreferenceHelper.getBooleanSetting(this, "notification_game");
                    setSwitchIcon(gameSwitch, true, newGameState);
                    notificationTask = new BaseSettingTask(this, "notification_game", "yxnrts", newGameState ? "1" : "2");
                    notificationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }
                break;
            case R.id.image_view_switch_notification_web:
                // bit 0 of the notification mask enables web pushes
                boolean webOn = (PreferenceHelper.getNotificationMask(this) & 1) > 0;
                // Turning off ANDs the mask with 30, which keeps bits 1 to 4 and clears bit 0
                // along with any bit above 4. For example, 7 becomes 6, and 33 becomes 0. Turning
                // on ORs in 1, so 6 becomes 7.
                if (webOn)
                    PreferenceHelper.saveNotificationMask(this, PreferenceHelper.getNotificationMask(this) & 30);
                else
                    PreferenceHelper.saveNotificationMask(this, PreferenceHelper.getNotificationMask(this) | 1);
                // The icon shows the new state, and the application is asked to report the mask
                // only after the new value has been saved.
                setSwitchIcon(webSwitch, true, !webOn);
                ((PushApplication)getApplication()).reportMask();
                break;
            case R.id.check_version:
                // The manual check passes true as its last argument, while TabHostActivity's
                // automatic check passes false. The outcome comes back through onUpdateAvailable,
                // onMessage and the request start and finish callbacks.
                new UpdateChecker(this, "http://apps.example/app/api.php", this).checkUpdate(8, "1.0.4", true);
                break;
            case R.id.about:
                MessageDialog.newInstance(getString(R.string.about_content)).show(getSupportFragmentManager(), "about");
                break;
            case R.id.button_account:
                LoginManager loginManager=LoginManager.getInstance();
                String userName = loginManager.getInitAccount();
                // If no account is stored, this starts login, and the label updates in onStart
                // when the screen returns. If an account is stored, it logs out and refreshes
                // right away, since nothing else here would update the label.
                if (TextUtils.isEmpty(userName)) {
                    LoginManager.startLogin(this);
                } else {
                    loginManager.logout();
                    refreshAccountState();
                }
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tracker is enabled before the layout is set. onPause closes it and onResume resumes
        // it.
        DATracker.enableTracker(this,"YOUR_DATRACKER_APP_KEY","1.0.4","main");
        setContentView(R.layout.activity_setting);

        TextView titleView = (TextView) findViewById(R.id.top_bar_title);
        if (titleView != null) {
            titleView.setText(getTitle());
        }

        View buttonBack = findViewById(R.id.top_bar_button_back);
        if (buttonBack != null) {
            buttonBack.setOnClickListener(new SettingBackListener(this));
        }

        // Each view gets a click listener only if the layout contains it.
        pcQueueSwitch = (ImageView) findViewById(R.id.image_view_switch_notification_pc_queue);
        if (pcQueueSwitch != null) {
            pcQueueSwitch.setOnClickListener(this);
        }

        queueSwitch = (ImageView) findViewById(R.id.image_view_switch_notification_queue);
        if (queueSwitch != null) {
            queueSwitch.setOnClickListener(this);
        }

        gameSwitch = (ImageView) findViewById(R.id.image_view_switch_notification_game);
        if (gameSwitch != null) {
            gameSwitch.setOnClickListener(this);
        }

        webSwitch= (ImageView) findViewById(R.id.image_view_switch_notification_web);
        if(webSwitch!=null){
            webSwitch.setOnClickListener(this);
        }

        accountButton = (Button) findViewById(R.id.button_account);
        if (accountButton != null) {
            accountButton.setOnClickListener(this);
        }

        View checkVersion = findViewById(R.id.check_version);
        if (checkVersion != null) {
            checkVersion.setOnClickListener(this);
        }
        View about = findViewById(R.id.about);
        if(about!=null){
            about.setOnClickListener(this);
        }

        // Can be null; the request callbacks check for that before changing its visibility.
        loadingLayout = (FrameLayout) findViewById(R.id.layout_view_loading);

        titleView = (TextView) findViewById(R.id.current_version);
        if (titleView != null) {
            titleView.setText(getString(R.string.current_version, "1.0.4"));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        DATracker.getInstance().close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DATracker.getInstance().resume();
        // Shows a version that onUpdateAvailable deferred because the activity was stopped, and
        // clears it so it is shown only once.
        if (pendingVersion != null) {
            showVersionDialog(pendingVersion);
            pendingVersion = null;
        }
    }

    /**
     * True between onStart and onStop; it decides whether an update dialog is shown now or
     * deferred.
     */
    private boolean started;
    @Override
    protected void onStart() {
        super.onStart();
        // Refreshing on every start means that returning from the login screen updates the account
        // label and the switches.
        refreshAccountState();
        DATracker.getInstance().trackEvent("face_setting");

        started = true;
        // Only bit 0 of the mask decides the web switch icon. The setSwitchIcon call gives the
        // same image as the line before it.
        int webMask=PreferenceHelper.getNotificationMask(this) & 1;
        webSwitch.setImageResource((webMask>0)?R.drawable.ic_clock_on : R.drawable.ic_clock_off);
        setSwitchIcon(webSwitch,true,webMask>0);
        // While a setting task runs, the loading overlay is shown again on return.
        if (notificationTask != null) loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        started = false;
    }

}
