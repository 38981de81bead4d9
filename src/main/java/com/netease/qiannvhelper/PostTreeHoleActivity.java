/*
 * Screen for writing a new tree hole post. It has a text field with a change watcher, a publish
 * button whose listener drives a SendTreeHoleTask, and a loading view. The back key finishes with
 * a fade and sets no result.
 */
package com.netease.qiannvhelper;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mobidroid.DATracker;
import com.netease.qiannvhelper.fetch.SendTreeHoleTask;

public class PostTreeHoleActivity extends TrackingActivity {

    EditText contentInput;
    public View loadingView;
    public SendTreeHoleTask publishTask;
    public Button publishButton;

    public void finishWithAnimation() {
        finish();
        // Overriding the transition right after finish swaps the default exit animation for a
        // fade.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_tree_hole);
        loadingView = findViewById(R.id.layout_view_loading);
        TextView title = (TextView) findViewById(R.id.top_bar_title);
        if (title != null) {
            title.setText(getTitle());
        }
        View back = findViewById(R.id.top_bar_button_back);
        if (back != null) {
            back.setOnClickListener(new PostTreeHoleBackListener(this));
        }
        // The layout must contain edit_text_content, since the watcher is attached without a null
        // check.
        contentInput = (EditText) findViewById(R.id.edit_text_content);
        contentInput.addTextChangedListener(new PostTreeHoleTextWatcher(this));
        publishButton = (Button) findViewById(R.id.top_bar_action_item_button);
        if (publishButton != null) {
            publishButton.setVisibility(View.VISIBLE);
            publishButton.setText(R.string.publish);
            publishButton.setOnClickListener(new PostTreeHolePublishListener(this));
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key always finishes here and consumes the event, so the default handling
            // never runs.
            finishWithAnimation();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        contentInput = null;
        publishTask = null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each onStart, including a return from another screen, records one "face_write_tree_hole"
        // event.
        DATracker.getInstance().trackEvent("face_write_tree_hole");
    }
}
