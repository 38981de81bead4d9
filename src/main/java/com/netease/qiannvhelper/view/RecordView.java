/*
 * Custom view that draws a round record image and spins it at a steady rate. The image is a center
 * picture clipped to a circle under the ic_record_circle frame. setRecordCenterImage composes
 * recordImage once, and draw only rotates that bitmap around its center. startRotate begins a
 * redraw loop driven by postInvalidate in draw, stopRotate freezes the angle reached, and
 * resetRotate returns the angle to zero.
 */
package com.netease.qiannvhelper.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;

import com.netease.qiannvhelper.R;

public class RecordView extends View {
    private Bitmap circleImage;
    private Bitmap recordImage;
    private Matrix rotateMatrix;
    private long startTime;
    private float rotation;
    private boolean rotating;
    private int centerX;
    private int centerY;

    public RecordView(Context context) {
        super(context);
        init();
    }

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init();
    }

    public void init() {
        rotateMatrix = new Matrix();
        startTime = 0;
        rotating = false;
        circleImage = BitmapFactory.decodeResource(getResources(), R.drawable.ic_record_circle);
        // Square bitmap using the frame's width for both sides, so later code treats centerX as
        // the center on both axes.
        recordImage = Bitmap.createBitmap(circleImage.getWidth(), circleImage.getWidth(), Bitmap.Config.ARGB_8888);
        centerX = circleImage.getWidth() / 2;
        centerY = circleImage.getHeight() / 2;
        setRecordCenterImage(BitmapFactory.decodeResource(getResources(), R.drawable.ic_record_default_image));
    }

    public void startRotate() {
        rotating = true;
        // A fresh start time means time spent stopped is not added to the angle.
        startTime = System.currentTimeMillis();
        invalidate();
    }

    public void resetRotate() {
        startTime = 0;
        rotation = 0.f;
        rotating = false;
        invalidate();
    }

    public void stopRotate() {
        startTime = 0;
        // No invalidate here: the angle keeps its value, and the next frame simply stops asking
        // for another.
        rotating = false;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (startTime > 0) {
            long now = System.currentTimeMillis();
            // 0.018 degrees per ms is 18 degrees per second; a 50 ms frame adds 0.9 degrees.
            rotation += 0.018f * (now - startTime); //  旋转一周约20s
            startTime = now;
            if (rotation > 360.f) {
                rotation -= 360.f;
            }
        }
        rotateMatrix.reset();
        rotateMatrix.postRotate(rotation, centerX, centerY);
        // Shifts the rotated bitmap by the padding that onMeasure added around it.
        rotateMatrix.postTranslate(getPaddingLeft(), getPaddingTop());
        canvas.drawBitmap(recordImage, rotateMatrix, null);

        if (rotating) {
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = circleImage.getWidth();
        int h = circleImage.getHeight();
        w += getPaddingLeft() + getPaddingRight();
        h += getPaddingTop() + getPaddingBottom();
        // resolveSize keeps the bitmap-plus-padding size unless the parent's spec forces a smaller
        // or exact one.
        w = resolveSize(w, widthMeasureSpec);
        h = resolveSize(h, heightMeasureSpec);
        setMeasuredDimension(w, h);
    }


    public void setRecordCenterImage(Bitmap centerImage) {
        Canvas canvas = new Canvas(recordImage);
        // Clears the previous picture first, so a new center image does not draw over the old one.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        Path circlePath = new Path();
        // The radius is 18/19 of centerX in integer math, e.g. centerX 95 gives 90. The picture
        // therefore ends short of the bitmap edge and is then covered by the frame drawn last.
        circlePath.addCircle(centerX, centerX, 18 * centerX / 19, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(circlePath);
        canvas.drawBitmap(centerImage, centerX - centerImage.getWidth() / 2,
                centerY - centerImage.getHeight() / 2, null);
        canvas.restore();
        canvas.drawBitmap(circleImage, 0, 0, null);
    }
}
