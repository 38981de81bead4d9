/*
 * A Glide target that puts a loaded cover bitmap into the centre of the record fragment's disc
 * view.
 */
package com.netease.qiannvhelper.feed;

import android.graphics.Bitmap;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

class RecordCoverTarget extends SimpleTarget {

    final RecordFragment fragment;
    
    RecordCoverTarget(RecordFragment fragment) {
        this.fragment = fragment;
    }

    public void onResourceReady(Bitmap resource, GlideAnimation glideanimation) {
        fragment.recordView.setRecordCenterImage(resource);
    }

    @Override
    public void onResourceReady(Object resource, GlideAnimation glideanimation) {
        // The raw SimpleTarget passes an Object; the cast holds because the load is requested with
        // asBitmap().
        onResourceReady((Bitmap) resource, glideanimation);
    }

}
