/*
 * Lets the user write a comment on the target passed in "key_id" and "key_type" and pick a face
 * from a radio group. The publish button's submit listener starts the SendCommentTask. The publish
 * button, the loading view and the task are public so code outside this class can drive them. The
 * target survives recreation through the saved state. Every exit goes through finishWithResult,
 * which sets a result code and fades out; the back key reports RESULT_CANCELED.
 */
package com.netease.qiannvhelper;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.netease.mobidroid.DATracker;
import com.netease.qiannvhelper.fetch.SendCommentTask;

public class PostCommentActivity extends TrackingActivity {

    String targetId;
    String targetType;
    public SendCommentTask publishTask;
    public View loadingView;
    EditText contentInput;
    RadioGroup faceGroup;
    public Button publishButton;

    public void finishWithResult(int result) {
        // Only a result code is set, with no data Intent.
        setResult(result);
        finish();
        // Calling overridePendingTransition right after finish replaces the default exit animation
        // with a fade.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
    /**
     * Turns the checked face button id into the string ids "1" to "5" that
     * CommentActivity.getFaceImage maps back to drawables, so the two switches must stay in step;
     * any other id, such as -1 for no selection, gives "1".
     */
    public String getFaceType(int id) {
        String type;
        switch (id) {
            case R.id.radio_button_angry:
                type = "2";
                break;
            case R.id.radio_button_sorrow:
                type = "3";
                break;
            case R.id.radio_button_horror:
                type = "4";
                break;
            case R.id.radio_button_o:
                type = "5";
                break;
            default:
                type = "1";
                break;
        }
        return type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_comment);
        loadingView = findViewById(R.id.layout_view_loading);
        TextView title = (TextView) findViewById(R.id.top_bar_title);
        if (title != null) {
            title.setText(getTitle());
        }
        View back = findViewById(R.id.top_bar_button_back);
        if (back != null) {
            back.setOnClickListener(new PostCommentBackListener(this));
        }
        faceGroup = (RadioGroup) findViewById(R.id.radio_group_face_image);

        contentInput = (EditText) findViewById(R.id.edit_text_content);
        publishButton = (Button) findViewById(R.id.top_bar_action_item_button);
        if (publishButton != null) {
            publishButton.setVisibility(View.VISIBLE);
            publishButton.setText(R.string.publish);
            publishButton.setOnClickListener(new PostCommentSubmitListener(this));
        }

        // As on the comment list, saved state wins over the launch intent, so the target survives
        // recreation.
        if (savedInstanceState != null) {
            targetId = savedInstanceState.getString("key_id");
            targetType = savedInstanceState.getString("key_type");
        } else {
            targetId = getIntent().getStringExtra("key_id");
            targetType = getIntent().getStringExtra("key_type");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult(RESULT_CANCELED);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops references on destroy; the views and the task are not used after this point.
        contentInput = null;
        faceGroup = null;
        publishTask = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("key_id", targetId);
        outState.putString("key_type", targetType);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Target type "1" is tracked as a tree hole comment; any other type, including null, is
        // tracked as the other event, once per onStart.
        DATracker.getInstance().trackEvent("1".equals(targetType) ? "face_tree_hole_write_comment" : "face_tongren_write_comment");
    }
}
