/*
 * Handles a tap on one list cell. It sends a tracking event chosen by the item's type, then opens
 * TongRenShowItemActivity with the item passed in the extra "data".
 */
package com.netease.qiannvhelper.feed;

import android.content.Intent;
import android.view.View;

import com.netease.mobidroid.DATracker;
import com.netease.qiannvhelper.TongRenShowItemActivity;
import com.netease.qiannvhelper.bean.TongRenItemBean;

/**
 * 每一个小图的点击事件，跳转到详情页
 */
class ItemClickListener implements View.OnClickListener {
    final TongRenItemHolder holder;
    final TongRenItemBean item;

    ItemClickListener(TongRenItemHolder holder, TongRenItemBean item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        String trackLabel = null;
        // Only the types "tu", "wen" and "sheng" map to an event name. Any other type leaves
        // trackLabel null, so no event is sent, but the detail page still opens.
        switch (item.type) {
            case "tu":
                trackLabel = "face_tongren_image";
            break;
            case "wen":
                trackLabel = "face_tongren_article";
            break;
            case "sheng":
                trackLabel = "face_tongren_record";
            break;
            default:
        }
        if (trackLabel != null) {
            DATracker.getInstance().trackEvent(trackLabel);
        }
        Intent intent = new Intent();
        intent.setClass(v.getContext(), TongRenShowItemActivity.class);
        // The receiving page reads the item from the extra named "data".
        intent.putExtra("data", item);
        v.getContext().startActivity(intent);
    }
}
