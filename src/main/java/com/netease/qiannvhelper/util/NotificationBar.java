/*
 * Drives a dismissible top banner over five BannerItem slots saved as JSON in preferences. The
 * constructor wires the bar and close button to click listeners and loads the saved items.
 * isItemAvailable starts a BannerTask once and says whether a slot may be shown; showItem sets
 * selectedItem and slides the bar in; the click listeners mark that item closed, save all slots
 * and call hideBar. selectedItem is shared with those listeners, which do nothing while it is
 * null.
 */
package com.netease.qiannvhelper.util;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.netease.qiannvhelper.R;
import com.netease.qiannvhelper.bean.BannerItem;
import com.netease.qiannvhelper.callback.FetchState;
import com.netease.qiannvhelper.fetch.BannerTask;
import com.netease.qiannvhelper.prefs.PreferenceHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONException;

public class NotificationBar {
    /**
     * Five entries as built by loadItems, indexed 0..4.
     */
    public BannerItem[] items;
    /**
     * Only a call while this is NO_START starts a fetch; the value then becomes FETCHING.
     */
    public FetchState status;
    Context context;
    FrameLayout bar;
    BannerItem selectedItem;
    private TextView titleView;
    private ImageButton closeButton;

    public NotificationBar(Context context, FrameLayout bar) {
        this.context = context;
        this.status = FetchState.NO_START;

        this.bar = bar;
        this.bar.setOnClickListener(new OpenLinkClickListener(this));

        this.titleView = (TextView) bar.findViewById(R.id.text_view_notification_title);
        this.closeButton = (ImageButton) bar.findViewById(R.id.image_button_notification_close);
        closeButton.setOnClickListener(new CloseClickListener(this));
        this.items = loadItems();
    }

    /**
     * Parses the first five objects of the saved JSON array and ignores any beyond. If the string
     * is empty, unparsable or holds fewer than five objects, slot 4 stays null and all five slots
     * become default BannerItems, discarding any that did parse. Example: a saved array of three
     * items throws at getJSONObject(3), leaving ns[4] null, so the result is five defaults.
     */
    private BannerItem[] loadItems() {
        BannerItem[] ns = new BannerItem[5];
        String s = PreferenceHelper.getTopNotification(this.context);
        if (s.length() > 0) {
            try {
                JSONArray jsonArray = new JSONArray(s);
                int n = 0;
                while (n < 5) {
                    JSONObject jsonItem = jsonArray.getJSONObject(n);
                    ns[n] = new BannerItem(jsonItem.getInt("id"), jsonItem.getString("title"), jsonItem.getString("url"), jsonItem.getBoolean("hasClosed"));
                    n++;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (ns[4] == null) {
            for (int i = 0; i < 5; i++) {
                ns[i] = new BannerItem();
            }
        }
        return ns;
    }

    /**
     * Clears the selection at once, then fades the bar out and slides it up by its own height over
     * 300 ms; HideAnimationListener hides it at the end. While already invisible it does nothing.
     */
    public void hideBar() {
        if (this.bar.getVisibility() != View.INVISIBLE) {
            this.selectedItem = null;
            // Resets the start values so the animation begins from fully shown even if a show
            // animation was cut short.
            this.bar.setAlpha(1.0f);
            this.bar.setTranslationY(0.0f);
            AnimatorSet animations = new AnimatorSet();
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this.bar, "alpha", 0.0f);
            animations.play(ObjectAnimator.ofFloat(this.bar, "translationY", -this.bar.getHeight())).with(alphaAnimator);
            animations.setDuration(300);
            animations.addListener(new HideAnimationListener(this));
            animations.start();
        }
    }

    /**
     * Writes each item with the keys id, title, url and hasClosed, the same ones loadItems reads
     * back.
     */
    public void saveItems(BannerItem[] ns) {
        try {
            JSONArray jsonArray = new JSONArray();
            for (BannerItem n : ns) {
                JSONObject jsonItem = new JSONObject();
                jsonItem.put("id", n.id);
                jsonItem.put("title", n.title);
                jsonItem.put("url", n.url);
                jsonItem.put("hasClosed", n.hasClosed);
                jsonArray.put(jsonItem);
            }
            PreferenceHelper.saveTopNotification(this.context, jsonArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isItemAvailable(int index) {
        // Starts a BannerTask unless one is running or has finished. index must be 0..4.
        if (this.status == FetchState.NO_START) {
            this.status = FetchState.FETCHING;
            new BannerTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
        // A negative id or a closed item is not available.
        if (this.items[index].id < 0 || this.items[index].hasClosed) {
            return false;
        }
        return true;
    }

    /**
     * Selects the slot and, if the bar is not visible, fades it in and slides it down from one bar
     * height above over 300 ms; if it is already visible only the title changes. A negative id
     * clears the selection and leaves the bar as it is.
     */
    public void showItem(int index) {
        this.selectedItem = this.items[index];
        if (this.selectedItem.id < 0) {
            this.selectedItem = null;
            return;
        }
        this.titleView.setText(this.selectedItem.title);
        if (this.bar.getVisibility() != View.VISIBLE) {
            this.bar.setVisibility(View.VISIBLE);
            this.bar.setAlpha(0.0f);
            this.bar.setTranslationY(-this.bar.getHeight());
            AnimatorSet animations = new AnimatorSet();
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this.bar, "alpha", 1.0f);
            animations.play(ObjectAnimator.ofFloat(this.bar, "translationY", 0.0f)).with(alphaAnimator);
            animations.setDuration(300);
            animations.addListener(new ShowAnimationListener(this));
            animations.start();
        }
    }
}
