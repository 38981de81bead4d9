package com.netease.mylibrary;

import android.graphics.Bitmap;

import com.a.a.h.a.d;
import com.a.a.h.b.g;

class PhotoTarget extends g {

    final PhotoViewActivity activity;

    PhotoTarget(PhotoViewActivity activity) {
        this.activity = activity;
    }

    public void setBitmap(Bitmap bitmap, d d) {
        activity.photoView.setImageBitmap(bitmap);
    }

    @Override
    public void a(Object o, d d) {
        // The cast assumes the load delivers a Bitmap. Any other type throws ClassCastException.
        setBitmap((Bitmap) o, d);
    }
}
