/*
 * Shows one item passed as the "data" parcelable and chooses a detail fragment by its type: "wen"
 * gives an article, "tu" images and "sheng" a record. Any other or missing type finishes the
 * activity. Share data is built from the item with toShareBean, and a share button is shown only
 * when that result is non-null. Back hides an open share panel first. Image taps open a
 * full-screen PhotoViewActivity, which ImageLoader does instead of loading into the view. Only the
 * item is saved across recreation, and the fragment is restored by the fragment manager.
 */
package com.netease.qiannvhelper;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mylibrary.PhotoViewActivity;
import com.netease.qiannvhelper.bean.ShareInfo;
import com.netease.qiannvhelper.bean.TongRenItemBean;
import com.netease.qiannvhelper.feed.ArticleFragment;
import com.netease.qiannvhelper.feed.RecordFragment;
import com.netease.qiannvhelper.feed.TongRenDetailFragment;
import com.netease.qiannvhelper.feed.TongRenImageFragment;
import com.netease.qiannvhelper.callback.ImageLoader;
import com.netease.qiannvhelper.view.SharePanel;

public class TongRenShowItemActivity extends TrackingActivity implements ImageLoader {

    public TongRenItemBean itemData;

    public ShareInfo shareBean;

    /**
     * Passes the URL and size as extras, and scales the new screen up from the tapped view's
     * bounds, from 0,0 to its width and height.
     */
    @Override
    public void loadImage(String url, int w, int h, ImageView view) {
        Intent intent = new Intent(this, PhotoViewActivity.class);
        intent.putExtra("image_path", url);
        intent.putExtra("image_width", w);
        intent.putExtra("image_height", h);
        ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight());
        ActivityCompat.startActivity(this, intent, options.toBundle());
    }

    /**
     * Created hidden in onCreate; the share button shows it and Back hides it.
     */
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
        setContentView(R.layout.activity_tong_ren_show_item);

        View back = findViewById(R.id.top_bar_button_back);
        if (back != null) {
            back.setOnClickListener(new TongRenBackListener(this));
        }

        TextView titleView = (TextView) findViewById(R.id.top_bar_title);
        if (titleView != null) {
            titleView.setText(R.string.app_activity_tong_ren);
        }

        sharePanel = new SharePanel(this, findViewById(R.id.frame_layout_share_panel));
        sharePanel.hidePanel(false);


        if (savedInstanceState == null) {
            itemData = getIntent().getParcelableExtra("data");
            TongRenDetailFragment fragment = null;
            // A null item or type maps to the empty string so that the string switch cannot throw.
            // The empty string matches no case, so fragment stays null and the activity finishes.
            switch (itemData == null || itemData.type == null ? "" : itemData.type) {
                case "wen":
                    fragment = ArticleFragment.newInstance(itemData);
                    break;
                case "tu":
                    fragment = TongRenImageFragment.newInstance(itemData);
                    break;
                case "sheng":
                    fragment = RecordFragment.newInstance(itemData);
                    break;
            }

            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
            } else {
                // Execution continues after finish, so for a non-null item with an unknown type
                // the share button is still set up below.
                finish();
            }
        } else {
            itemData = savedInstanceState.getParcelable("data");
        }

        // shareBean is rebuilt from itemData on every creation rather than saved. A null item,
        // from a missing extra or missing saved state, ends the activity.
        if(itemData!=null) {
            shareBean=itemData.toShareBean();
            Button button = (Button) findViewById(R.id.top_bar_action_item_button);
            if (button != null) {
                if (shareBean!=null) {
                    button.setVisibility(View.VISIBLE);
                    button.setText(R.string.share);
                    button.setOnClickListener(new TongRenShareClickListener(this));

                } else {
                    button.setVisibility(View.INVISIBLE);
                }
            }
        }else
            finish();
    }

    /**
     * Only the item is saved, because onCreate derives shareBean from it again.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("data", itemData);
    }

}
