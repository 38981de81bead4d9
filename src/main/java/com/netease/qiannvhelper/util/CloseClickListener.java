/*
 * Handles the notification bar's close button: it marks the shown item as closed, saves every item
 * and animates the bar away.
 */
package com.netease.qiannvhelper.util;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final NotificationBar bar;

    CloseClickListener(NotificationBar bar) {
        this.bar = bar;
    }

    public void onClick(View v) {
        if (this.bar.selectedItem != null) {
            this.bar.selectedItem.hasClosed = true;
            this.bar.saveItems(this.bar.items);
            this.bar.hideBar();
        }
    }
}
