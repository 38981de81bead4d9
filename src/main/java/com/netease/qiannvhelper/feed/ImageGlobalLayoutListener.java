/*
 * Sizes the large image view and starts loading the picture after the first layout, once imageView
 * has a width. The view is given the item's aspect ratio, and a Glide bitmap request at the
 * fragment's capped size is sent to the fragment's imageTarget. An item with no width or no URL
 * gets the default picture instead.
 */
package com.netease.qiannvhelper.feed;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.bumptech.glide.Glide;
import com.netease.qiannvhelper.R;

/**
 * 大图的加载
 */
class ImageGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final TongRenImageFragment fragment;

    ImageGlobalLayoutListener(TongRenImageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        // The listener removes itself first, so the sizing and loading below run only once per
        // view.
        fragment.imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        // A zero imageWidth would divide by zero in the height below, so such items take the
        // default-picture branch.
        if (fragment.item.imageWidth != 0 && !TextUtils.isEmpty(fragment.item.imageUrl)) {
            ViewGroup.LayoutParams params = fragment.imageView.getLayoutParams();
            // The height keeps the item's aspect ratio at the laid-out width, in integer math. For
            // example, a 1000 x 1500 item in a 720 px view gives 1500 * 720 / 1000 = 1080.
            int height = fragment.item.imageHeight * fragment.imageView.getWidth() / fragment.item.imageWidth;
            params.width = fragment.imageView.getWidth();
            params.height = height;
            fragment.imageView.setLayoutParams(params);
            fragment.imageView.setImageResource(R.drawable.status_image_loading);

            Glide.with(fragment)
                .load(fragment.item.imageUrl)
                .asBitmap()
                .error(R.drawable.status_image_load_error)
                .placeholder(R.drawable.status_image_loading)
                .override(fragment.imageWidth, fragment.imageHeight)
                .into(fragment.imageTarget);
        } else {
            fragment.imageView.setImageResource(R.drawable.status_image_tong_ren_default);
        }
    }
}
