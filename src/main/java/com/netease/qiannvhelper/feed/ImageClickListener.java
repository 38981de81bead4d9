/*
 * Handles taps on the large image. Once the fragment's loaded flag is true, it asks the fragment's
 * imageLoader to load item.imageUrl into imageView at the fragment's scaled size.
 */
package com.netease.qiannvhelper.feed;

import android.view.View;

/**
 * 点击大图所对应的事件
 */
class ImageClickListener implements View.OnClickListener {
    final TongRenImageFragment fragment;

    ImageClickListener(TongRenImageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.loaded) {
            fragment.imageLoader.loadImage(fragment.item.imageUrl, fragment.imageWidth, fragment.imageHeight, fragment.imageView);
        }
    }
}
