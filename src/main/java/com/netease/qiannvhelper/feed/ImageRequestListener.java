package com.netease.qiannvhelper.feed;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 原图的回调
 */
class ImageRequestListener extends com.bumptech.glide.request.target.SimpleTarget<Bitmap> {
    /**
     * 属于哪一个Fragment
     */
    final TongRenImageFragment fragment;

    ImageRequestListener(TongRenImageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation animation) {
        // The view may already be gone, since onDestroyView() nulls imageView. Then the bitmap is dropped and
        // loaded stays false.
        if (fragment.imageView != null) {
            fragment.loaded = true;
            fragment.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            fragment.imageView.setImageBitmap(resource);
        }
    }
}
