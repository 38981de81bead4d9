package com.netease.qiannvhelper.feed;

import android.widget.ImageView;

import com.a.a.d.d.b.b_2;
import com.a.a.h.b.k;
import com.a.a.h.e;

/**
 * Adjusts the banner's scale type after its image loads.
 */
class BannerImageListener implements e {

    final NewsBannerAdapter bannerAdapter;
    final ImageView imageView;

    BannerImageListener(NewsBannerAdapter bannerAdapter, ImageView imageView) {
        this.bannerAdapter = bannerAdapter;
        this.imageView = imageView;
    }

    @Override
    public boolean a(Exception e, Object o, k target, boolean isFirstResource) {
        // The model is cast to String, so loads using this listener must start from a String URL.
        return handleLoadFailure(e, (String) o, target, isFirstResource);
    }

    public boolean handleLoadFailure(Exception e, String model, k target, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean a(Object resource, Object o, k target, boolean isFirstResource, boolean isFromMemoryCache) {
        return handleResourceReady((b_2) resource, (String) o, target, isFirstResource, isFromMemoryCache);
    }

    /**
     * Cropping only after success leaves placeholders and error images uncropped.
     */
    public boolean handleResourceReady(b_2 resource, String model, k target, boolean isFirstResource, boolean isFromMemoryCache) {
        this.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return false;
    }
}
