/*
 * Glide request listener for one banner image: the untyped callbacks cast the model to String and
 * the resource to GlideDrawable, then forward to typed handlers. Once the image arrives, the view
 * switches to CENTER_CROP, replacing the CENTER_INSIDE used for the placeholder. Both handlers
 * return false, so Glide still sets the loaded or error drawable itself.
 */
package com.netease.qiannvhelper.feed;

import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

class BannerImageListener implements RequestListener {

    final NewsBannerAdapter bannerAdapter;
    final ImageView imageView;

    BannerImageListener(NewsBannerAdapter bannerAdapter, ImageView imageView) {
        this.bannerAdapter = bannerAdapter;
        this.imageView = imageView;
    }

    @Override
    public boolean onException(Exception e, Object o, Target target, boolean isFirstResource) {
        // The cast assumes the request was loaded from a String url, as the banner adapter's
        // largeImageUrl load is.
        return handleLoadFailure(e, (String) o, target, isFirstResource);
    }

    public boolean handleLoadFailure(Exception e, String model, Target target, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean onResourceReady(Object resource, Object o, Target target, boolean isFirstResource, boolean isFromMemoryCache) {
        return handleResourceReady((GlideDrawable) resource, (String) o, target, isFirstResource, isFromMemoryCache);
    }

    public boolean handleResourceReady(GlideDrawable resource, String model, Target target, boolean isFirstResource, boolean isFromMemoryCache) {
        this.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return false;
    }
}
