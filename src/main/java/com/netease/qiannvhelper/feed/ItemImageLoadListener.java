package com.netease.qiannvhelper.feed;

import android.widget.ImageView;

import com.a.a.d.d.b.b_2;
import com.a.a.h.b.k;

/**
 * On a successful load this switches from CENTER_INSIDE to CENTER_CROP. A failure leaves the scale
 * type unchanged.
 */
class ItemImageLoadListener implements com.a.a.h.e<String, b_2> {
    final TongRenItemHolder holder;

    ItemImageLoadListener(TongRenItemHolder holder) {
        this.holder = holder;
    }

    @Override
    public boolean a(Exception e, String model, k target, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean a(b_2 resource, String model, k target, boolean isFromMemoryCache, boolean isFirstResource) {
        holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return false;
    }
}
