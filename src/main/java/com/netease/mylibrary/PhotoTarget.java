/*
 * Shows the bitmap Glide decodes for a PhotoViewActivity in that activity's photoView.
 * onResourceReady casts the untyped resource to Bitmap and passes it to setBitmap, which ignores
 * the animation.
 */
package com.netease.mylibrary;

import android.graphics.Bitmap;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

class PhotoTarget extends SimpleTarget {

    final PhotoViewActivity activity;

    PhotoTarget(PhotoViewActivity activity) {
        this.activity = activity;
    }

    public void setBitmap(Bitmap bitmap, GlideAnimation glideAnimation) {
        activity.photoView.setImageBitmap(bitmap);
    }

    @Override
    public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
        setBitmap((Bitmap) resource, glideAnimation);
    }
}
