/*
 * Glide request listener for one news row's image: the untyped callbacks cast the model to String
 * and the resource to GlideDrawable before forwarding. When the image arrives, the row's image
 * switches to CENTER_CROP, replacing the CENTER_INSIDE set for the placeholder. Returning false
 * from both handlers leaves Glide to set the loaded or error drawable.
 */
package com.netease.qiannvhelper.feed;

import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

class NewsImageListener implements RequestListener {

    final NewsAdapter adapter;
    final NewsViewHolder holder;

    NewsImageListener(NewsAdapter adapter, NewsViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public boolean onException(Exception e, Object o, Target target, boolean isFirstResource) {
        return handleLoadFailure(e, (String) o, target, isFirstResource);
    }

    /**
     * Nothing changes on failure, so the error drawable keeps the CENTER_INSIDE scaling set at
     * bind time.
     */
    public boolean handleLoadFailure(Exception e, String model, Target target, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean onResourceReady(Object resource, Object o, Target target, boolean isFirstResource, boolean isFromMemoryCache) {
        return handleResourceReady((GlideDrawable) resource, (String) o, target, isFirstResource, isFromMemoryCache);
    }

    public boolean handleResourceReady(GlideDrawable resource, String model, Target target, boolean isFirstResource, boolean isFromMemoryCache) {
        this.holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return false;
    }
}
