/*
 * Hosts a WebViewFragment under the tag "web_fragment" to show a URL. A top bar holds a title, a
 * back button and a close button. start builds the launching intent with "url" and "title" extras.
 * onCreate reads those extras on a fresh launch, or reads saved state after recreation, and adds
 * the fragment only on a fresh launch because the fragment manager restores it otherwise. The
 * fragment reports back through WebViewHost: page titles, close-button visibility and window
 * close.
 */
package com.netease.mylibrary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mylibrary.ui.WebViewFragment;
import com.netease.mylibrary.ui.WebViewHost;
import com.netease.qiannvhelper.R;

public class WebViewActivity extends AppCompatActivity implements WebViewHost {

    /**
     * Both fields are saved in onSaveInstanceState. A non-empty title set at launch takes priority
     * over page titles.
     */
    public String url;
    public String title;

    private Button closeButton;
    private TextView titleView;


    public static void start(Context context, String url, String title) {
        Intent intent = new Intent();
        intent.setClass(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        titleView = (TextView) findViewById(R.id.top_bar_title);

        closeButton = (Button) findViewById(R.id.top_bar_button_close);
        // The close button is used without a null check, so the layout must provide it; the back
        // button below is optional.
        closeButton.setOnClickListener(new WebCloseListener(this));

        View button = findViewById(R.id.top_bar_button_back);
        if(button!=null) {
            button.setOnClickListener(new WebBackListener(this));
        }

        if (savedInstanceState == null) {
            url = getIntent().getStringExtra("url");
            title = getIntent().getStringExtra("title");
            // Runs only on a fresh launch; after recreation the restored fragment is kept as it
            // is.
            loadUrl();
        } else {
            url = savedInstanceState.getString("url");
            title = savedInstanceState.getString("title");
        }

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the Menu key; every other key goes to the default handling.
        return keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
    }

    public void loadUrl() {
        loadFragment(url);
    }

    public void loadFragment(String url) {
        // Reuses an existing fragment if there is one; otherwise it adds a new one to
        // frame_layout_container. commitAllowingStateLoss lets the add go through even after state
        // has been saved.
        WebViewFragment fragment = (WebViewFragment) getSupportFragmentManager().findFragmentByTag("web_fragment");
        if (fragment != null) {
            fragment.loadUrl(url);
        } else {
            getSupportFragmentManager().beginTransaction().add(R.id.frame_layout_container,
                    WebViewFragment.newInstance(url), "web_fragment").commitAllowingStateLoss();
        }
    }

    @Override
    public void setTitle(String title) {
        // A page title applies only when no title was given at launch, so a caller's title is
        // never overwritten.
        if (TextUtils.isEmpty(this.title) && titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void updateBackState(boolean visible) {
        // INVISIBLE keeps the button's space in the bar, so the other views do not shift.
        closeButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onWindowClose() {
        finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("url", url);
        outState.putString("title", title);
    }

    @Override
    public void onBackPressed() {
        WebViewFragment webViewFragment = (WebViewFragment) getSupportFragmentManager().findFragmentByTag("web_fragment");
        // goBackIfPossible reports whether it navigated. Default back handling runs only when it
        // did not, or when there is no fragment.
        if (webViewFragment == null || !webViewFragment.goBackIfPossible()) {
            super.onBackPressed();
        }
    }
}
