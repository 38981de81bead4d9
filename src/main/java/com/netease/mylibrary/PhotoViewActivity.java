/*
 * Full-screen image viewer. It reads an image path and a requested size from the launching intent,
 * or from saved state after recreation. It loads the image through Glide as a bitmap and shows it
 * in a zoomable PhotoView on a black background. PhotoTarget receives the decoded bitmap and
 * writes it into photoView, so that field must exist before the load starts. A single tap anywhere
 * closes the viewer.
 */
package com.netease.mylibrary;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;

public class PhotoViewActivity extends AppCompatActivity implements PhotoViewAttacher.OnViewTapListener {

    /**
     * Created along with the activity and handed to Glide in onCreate; it calls back into this
     * activity's photoView.
     */
    private SimpleTarget imageTarget = new PhotoTarget(this);

    private String imagePath;

    private int imageWidth;

    private int imageHeight;

    PhotoView photoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the saved values take priority over the intent, so the same image is
        // reloaded at the same size.
        if (savedInstanceState != null) {
            imagePath = savedInstanceState.getString("image_path");
            imageHeight = savedInstanceState.getInt("image_height");
            imageWidth = savedInstanceState.getInt("image_width");
        } else {
            imagePath = getIntent().getStringExtra("image_path");
            // Missing size extras load the image at its own size.
            imageHeight = getIntent().getIntExtra("image_height", Target.SIZE_ORIGINAL);
            imageWidth = getIntent().getIntExtra("image_width", Target.SIZE_ORIGINAL);
        }

        photoView = new PhotoView(this);
        photoView.setBackgroundColor(Color.BLACK);
        photoView.setOnViewTapListener(this);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(photoView, layoutParams);

        // Runs only after photoView is created and set as content, because the target writes into
        // it. override limits decoding to width by height, and fitCenter scales the bitmap to fit
        // inside that box.
        Glide.with(this)
                .load(imagePath)
                .asBitmap()
                .override(imageWidth, imageHeight)
                .fitCenter()
                .into(imageTarget);
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same keys that onCreate reads back.
        outState.putString("image_path", imagePath);
        outState.putInt("image_height", imageHeight);
        outState.putInt("image_width", imageWidth);
    }
}
