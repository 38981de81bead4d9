/*
 * Main screen built on a FragmentTabHost whose tab ids are the titles in MainTabs.TAB_TITLES. Each
 * tab change sets the top-bar title, the action button (settings on tab 4, write on tab 2, hidden
 * otherwise) and the notification bar item. An automatic update check starts on each creation; its
 * message and request callbacks do nothing here, and an available version is shown now or deferred
 * to onResume. handleIntent routes the "activity_name" extra to a tab or to QueueActivity and
 * passes other intents to the superclass. onStart applies the current tab's state and starts the
 * push application.
 */
package com.netease.qiannvhelper;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.netease.mylibrary.dialog.UpdateDialog;
import com.netease.mylibrary.net.UpdateChecker;
import com.netease.mylibrary.net.UpdateListener;
import com.netease.mylibrary.params.VersionInfo;
import com.netease.qiannvhelper.app.PushApplication;
import com.netease.qiannvhelper.util.MainTabs;
import com.netease.qiannvhelper.util.NotificationBar;
import com.netease.qiannvhelper.view.SharePanel;

public class TabHostActivity extends TrackingActivity implements TabHost.OnTabChangeListener, UpdateListener {

    private FragmentTabHost tabHost;

    private TextView titleView;


    private ImageButton actionButton;

    public SharePanel sharePanel;

    private NotificationBar notificationView;


    /**
     * Holds a version reported while the activity was not started; onResume shows it once and
     * clears it.
     */
    private VersionInfo pendingVersion;

    private void showVersionDialog(VersionInfo info) {
        UpdateDialog.newInstance(info).show(getSupportFragmentManager(), "version_dialog");
    }


    /**
     * Returns early once the activity is destroyed. A version is shown now only while started, and
     * otherwise held for onResume.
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

    /**
     * Left empty, so the automatic check shows no messages and no loading state.
     */
    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onRequestFinished() {
    }


    @Override
    public void handleIntent(Intent intent) {
        if (tabHost == null) return; // called from super.onCreate before the tabs exist; onCreate repeats it on a fresh start
        if (intent.hasExtra("activity_name")) {
            // "task" selects tab 1. "queue" selects tab 4 and then opens QueueActivity on top of
            // it. Any other value does nothing.
            switch (intent.getStringExtra("activity_name")) {
                case "task":
                    tabHost.setCurrentTab(1);
                    break;
                case "queue":
                    selectSettingTab();
                    Intent queueIntent = new Intent();
                    queueIntent.setClass(this, QueueActivity.class);
                    startActivity(queueIntent);
                    break;
            }
        } else
            super.handleIntent(intent);
    }

    @Override
    public void onRequestStart() {
    }

    /**
     * Index 4 is the tab whose id equals TAB_TITLES[4], and onTabChanged gives it the settings
     * action.
     */
    public void selectSettingTab() {
        tabHost.setCurrentTab(4);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_host);
        titleView = (TextView) findViewById(R.id.top_bar_title);
        actionButton = (ImageButton) findViewById(R.id.top_bar_action_item);

        tabHost = (FragmentTabHost) findViewById(R.id.fragment_tab_host);
        // FragmentTabHost has to be set up with its fragment manager and container before tabs are
        // added.
        tabHost.setup(this, getSupportFragmentManager(), R.id.frame_layout_fragment_container);
        MainTabs.setupTabs(this, tabHost);
        tabHost.setOnTabChangedListener(this);

        sharePanel = new SharePanel(this, findViewById(R.id.frame_layout_share_panel));
        sharePanel.hidePanel(false);

        // Created before onStart, because onTabChanged uses it to show or hide items.
        notificationView = new NotificationBar(this, (FrameLayout) findViewById(R.id.frame_layout_notification));

        // Runs on every creation, including recreation, and passes false as its last argument.
        UpdateChecker checker = new UpdateChecker(getApplicationContext(), "http://apps.example/app/api.php", this);
        checker.checkUpdate(8, "1.0.4", false);
        // After recreation the restored tab state stands and the launch intent is not replayed.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }
    }

    /**
     * Drops the view and panel references once the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        titleView = null;
        actionButton = null;
        tabHost = null;
        sharePanel = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingVersion != null) {
            showVersionDialog(pendingVersion);
            pendingVersion = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The tabs were added before the change listener was set, so the initial tab's state is
        // applied here by calling onTabChanged directly.
        onTabChanged(tabHost.getCurrentTabTag());

        ((PushApplication)getApplication()).start();
    }

    /**
     * The tab id is both the title text and the key for finding the index. For example, an id
     * equal to TAB_TITLES[2] gives index 2 and the write action, and an unknown id gives -1, which
     * hides the action button and is passed to the notification bar.
     */
    @Override
    public void onTabChanged(String tabId) {
        int currentIndex;
        titleView.setText(tabId);
        if (MainTabs.TAB_TITLES[0].equals(tabId))
            currentIndex = 0;
        else if (MainTabs.TAB_TITLES[1].equals(tabId))
            currentIndex = 1;
        else if (MainTabs.TAB_TITLES[2].equals(tabId))
            currentIndex = 2;
        else if (MainTabs.TAB_TITLES[3].equals(tabId))
            currentIndex = 3;
        else if (MainTabs.TAB_TITLES[4].equals(tabId))
            currentIndex = 4;
        else
            currentIndex = -1;
        if (currentIndex == 4) {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setImageResource(R.drawable.ic_top_bar_item_setting);
            actionButton.setOnClickListener(new TabHostSettingListener(this));
        } else if (currentIndex == 2) {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setImageResource(R.drawable.ic_top_bar_item_write);
            actionButton.setOnClickListener(new TabHostPostListener(this));
        } else {
            actionButton.setVisibility(View.GONE);
        }
        // Shows the bar item for this tab index if one is available, and otherwise hides the whole
        // bar.
        if (notificationView.isItemAvailable(currentIndex))
            notificationView.showItem(currentIndex);
        else
            notificationView.hideBar();
    }
}
