package com.netease.qiannvhelper.feed;

import android.widget.ImageView;

import com.a.a.d.d.b.b_2;
import com.a.a.h.b.k;
import com.a.a.h.e;

/**
 * Switches a news image to CENTER_CROP once it has loaded.
 */
class NewsImageListener implements e {

    final NewsAdapter adapter;
    final NewsViewHolder holder;

    NewsImageListener(NewsAdapter adapter, NewsViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public boolean a(Exception e, Object o, k target, boolean isFirstResource) {
        // The model is cast to String, so loads must start from a String URL.
        return handleLoadFailure(e, (String) o, target, isFirstResource);
    }

    public boolean handleLoadFailure(Exception e, String model, k target, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean a(Object resource, Object o, k target, boolean isFirstResource, boolean isFromMemoryCache) {
        return handleResourceReady((b_2) resource, (String) o, target, isFirstResource, isFromMemoryCache);
    }

    public boolean handleResourceReady(b_2 resource, String model, k target, boolean isFirstResource, boolean isFromMemoryCache) {
        // Placeholder and error images keep CENTER_INSIDE; only real images are cropped.
        this.holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return false;
    }
}
