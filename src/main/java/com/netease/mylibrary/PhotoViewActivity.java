package com.netease.mylibrary;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.a.u;
import android.view.View;
import android.view.ViewGroup;

import c.a.a.a.d;
import c.a.a.a.n;

import com.a.a.h.b.g;
import com.a.a.h_2;

/**
 * Image viewer whose path and size come from the launching intent or from the saved state, and
 * which closes on its view's callback.
 */
public class PhotoViewActivity extends u implements n {

    private g imageTarget = new PhotoTarget(this);

    private String imagePath;

    private int imageWidth;

    private int imageHeight;

    d photoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The state bundle takes priority over the intent, so a recreated activity shows the same
        // image. Keys must match onSaveInstanceState.
        if (savedInstanceState != null) {
            imagePath = savedInstanceState.getString("image_path");
            imageHeight = savedInstanceState.getInt("image_height");
            imageWidth = savedInstanceState.getInt("image_width");
        } else {
            imagePath = getIntent().getStringExtra("image_path");
            // Missing size extras default to 0.
            imageHeight = getIntent().getIntExtra("image_height", 0);
            imageWidth = getIntent().getIntExtra("image_width", 0);
        }

        photoView = new d(this);
        photoView.setBackgroundColor(Color.BLACK);
        photoView.setOnViewTapListener(this);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(photoView, layoutParams);

        // photoView must already exist here, because imageTarget writes the loaded bitmap into it.
        h_2.a(this)
                .a(imagePath)
                .h()
                .a(imageWidth, imageHeight)
                .b()
                .a(imageTarget);
    }

    @Override
    public void a(View view, float x, float y) {
        finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("image_path", imagePath);
        outState.putInt("image_height", imageHeight);
        outState.putInt("image_width", imageWidth);
    }
}
