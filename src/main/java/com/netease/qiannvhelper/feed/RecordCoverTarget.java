package com.netease.qiannvhelper.feed;

import android.graphics.Bitmap;

import com.a.a.h.a.d;
import com.a.a.h.b.g;

/**
 * Puts the loaded cover into the fragment's record view.
 */
class RecordCoverTarget extends g {

    final RecordFragment fragment;
    
    RecordCoverTarget(RecordFragment fragment) {
        this.fragment = fragment;
    }

    public void a(Bitmap resource, d glideanimation) {
        fragment.recordView.setRecordCenterImage(resource);
    }

    /**
     * The loaded resource must be a Bitmap; anything else throws ClassCastException here.
     */
    @Override
    public void a(Object resource, d glideanimation) {
        a((Bitmap) resource, glideanimation);
    }

}
