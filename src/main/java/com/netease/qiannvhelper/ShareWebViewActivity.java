/*
 * Hosts a WebViewFragment for a URL, with an optional fixed title and optional share data. These
 * come from launch's extras and are kept across recreation in saved state. On first creation the
 * extras are read and the URL is loaded. After recreation the fragment manager restores the
 * fragment, so nothing is loaded again. As WebViewHost, it shows page titles only when no fixed
 * title exists, shows the close button when isBack is true, and finishes on a window-close
 * request. The share button and share panel appear only when share data is present, and Back hides
 * an open panel first.
 */
package com.netease.qiannvhelper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mylibrary.net.Logger;
import com.netease.mylibrary.ui.WebViewFragment;
import com.netease.mylibrary.ui.WebViewHost;
import com.netease.qiannvhelper.bean.ShareInfo;
import com.netease.qiannvhelper.view.SharePanel;

public class ShareWebViewActivity extends android.support.v7.app.AppCompatActivity implements WebViewHost {

    public ShareInfo shareBean;

    public String title;

    public String url;

    private Button closeButton;

    private TextView titleView;

    /**
     * share may be null; onCreate then hides the share button.
     */
    public static void launch(Context context, String url, String title, ShareInfo share) {
        Intent intent = new Intent();
        intent.setClass(context, ShareWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("share", share);
        context.startActivity(intent);
    }

    public void loadInitialUrl() {
        loadWebFragment(url);
    }

    /**
     * Reuses the fragment tagged "web_fragment" if there is one, and otherwise adds a new one.
     * commitAllowingStateLoss lets the add go through even after state has been saved, but that
     * add may not survive a later restore.
     */
    public void loadWebFragment(String requestString) {
        WebViewFragment fragment = (WebViewFragment) getSupportFragmentManager().findFragmentByTag("web_fragment");
        if (fragment != null) {
            fragment.loadUrl(requestString);
        } else {
            getSupportFragmentManager().beginTransaction().add(R.id.frame_layout_container, WebViewFragment.newInstance(requestString), "web_fragment").commitAllowingStateLoss();
        }
    }

    /**
     * A non-empty title from the intent or saved state wins, so titles reported by the page show
     * only when it is empty.
     */
    @Override
    public void setTitle(String title) {
        if (TextUtils.isEmpty(this.title)) {
            if (titleView != null)
                titleView.setText(title);
        }
    }

    @Override
    public void updateBackState(boolean isBack) {
        closeButton.setVisibility(isBack ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onWindowClose() {

        this.finish();
    }

    public SharePanel sharePanel;

    @Override
    public void onBackPressed() {
        if (sharePanel.isShowing())
            sharePanel.hidePanel(true);
        else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_web_view);
        titleView = (TextView) findViewById(R.id.top_bar_title);
        closeButton = (Button) findViewById(R.id.top_bar_button_close);
        closeButton.setOnClickListener(new ShareWebCloseListener(this));
        findViewById(R.id.top_bar_button_back).setOnClickListener(new ShareWebBackPressListener(this));

        sharePanel = new SharePanel(this, findViewById(R.id.frame_layout_share_panel));
        sharePanel.hidePanel(false);

        // Only a fresh start loads the URL. After recreation the fields come from saved state and
        // the restored fragment keeps its page.
        if (savedInstanceState == null) {
            url = getIntent().getStringExtra("url");
            title = getIntent().getStringExtra("title");
            // The share extra is read only when present, so without it shareBean stays null and
            // the share button stays hidden.
            if(getIntent().hasExtra("share"))   shareBean=getIntent().getParcelableExtra("share");
            loadInitialUrl();
            Logger.log("Activity onCreate savedInstanceState == null:" + url);
        } else {
            url = savedInstanceState.getString("url");
            title = savedInstanceState.getString("title");
            shareBean = savedInstanceState.getParcelable("share");
            Logger.log("Activity onCreate savedInstanceState != null:" + url);
        }

        Button button = (Button) findViewById(R.id.top_bar_action_item_button);
        if (shareBean != null) {
            button.setVisibility(View.VISIBLE);
            button.setText(R.string.share);
            button.setOnClickListener(new ShareWebShareListener(this));

        } else {
            button.setVisibility(View.INVISIBLE);
        }
        if (!TextUtils.isEmpty(title))
            titleView.setText(title);
        Logger.log("url:" + url);
        Logger.log("title:" + title);
        Logger.log("shareBean:" + shareBean);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the menu key so that it does nothing on this screen.
        if (keyCode == KeyEvent.KEYCODE_MENU)
            return true;
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Saves the three fields under the same keys onCreate reads after recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("url", url);
        outState.putString("title", title);
        outState.putParcelable("share", shareBean);
        Logger.log("Activity onSaveInstanceState:" + url);
    }
}
