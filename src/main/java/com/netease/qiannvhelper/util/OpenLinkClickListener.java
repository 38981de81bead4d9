/*
 * Handles taps on the notification bar: it opens the selected item's url in WebViewActivity under
 * the notification title string, then marks the item closed, saves all items and hides the bar.
 */
package com.netease.qiannvhelper.util;

import android.view.View;

import com.netease.mylibrary.WebViewActivity;
import com.netease.qiannvhelper.R;

class OpenLinkClickListener implements View.OnClickListener {
    final NotificationBar bar;

    OpenLinkClickListener(NotificationBar bar) {
        this.bar = bar;
    }

    public void onClick(View v) {
        if (this.bar.selectedItem != null) {
            WebViewActivity.start(this.bar.context, this.bar.selectedItem.url, this.bar.context.getString(R.string.notification));
            this.bar.selectedItem.hasClosed = true;
            this.bar.saveItems(this.bar.items);
            this.bar.hideBar();
        }
    }
}
