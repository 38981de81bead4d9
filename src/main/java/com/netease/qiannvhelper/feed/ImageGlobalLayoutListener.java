package com.netease.qiannvhelper.feed;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.a.a.h_2;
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
        // Removed first so sizing and loading run only once, not on every layout pass.
        fragment.imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        // The zero check guards the division below. Without a URL or width, only the default
        // picture is shown.
        if (fragment.item.imageWidth != 0 && !TextUtils.isEmpty(fragment.item.imageUrl)) {
            ViewGroup.LayoutParams params = fragment.imageView.getLayoutParams();
            // The displayed height keeps the original ratio. For example, 1000 * 1080 / 800 =
            // 1350. The request itself uses the capped size.
            int height = fragment.item.imageHeight * fragment.imageView.getWidth() / fragment.item.imageWidth;
            params.width = fragment.imageView.getWidth();
            params.height = height;
            fragment.imageView.setLayoutParams(params);
            fragment.imageView.setImageResource(R.drawable.status_image_loading);

            h_2.a(fragment)
                .a(fragment.item.imageUrl)
                .h()
                .b(R.drawable.status_image_load_error)
                .a(R.drawable.status_image_loading)
                .a(fragment.imageWidth, fragment.imageHeight)
                .a(fragment.imageTarget);
        } else {
            fragment.imageView.setImageResource(R.drawable.status_image_tong_ren_default);
        }
    }
}
