/*
 * Glide callback for a list cell's picture. When the picture arrives, it switches the holder's
 * image from the CENTER_INSIDE set in bind to CENTER_CROP.
 */
package com.netease.qiannvhelper.feed;

import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.Target;

class ItemImageLoadListener implements com.bumptech.glide.request.RequestListener<String, GlideDrawable> {
    final TongRenItemHolder holder;

    ItemImageLoadListener(TongRenItemHolder holder) {
        this.holder = holder;
    }

    @Override
    public boolean onException(Exception e, String model, Target target, boolean isFirstResource) {
        // Returning false lets Glide handle the failure itself and show the error drawable.
        return false;
    }

    @Override
    public boolean onResourceReady(GlideDrawable resource, String model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
        holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Returning false lets Glide still put the drawable into the view; this method only
        // changes the scale type.
        return false;
    }
}
