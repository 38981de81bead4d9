/*
 * Camera and surface may come up in either order: start() opens the first back camera and starts
 * the preview only if the surface already exists, and otherwise surfaceCreated starts it. ZXing's
 * QRCodeReader decodes each preview frame. When the scan ends, stop() releases the camera before
 * the delegate is told. The delegate must be set before start(), because start() reports a camera
 * that won't open at once.
 */
package com.netease.mylibrary.qrcode;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * Shows the back camera's preview and reads QR codes from its frames. A frame without a code is
 * skipped; the first code read, or one found but unreadable, ends the scan.
 */
public class QRCodeView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private final QRCodeReader reader = new QRCodeReader();
    private ScanDelegate delegate;
    private Camera camera;
    private boolean surfaceReady;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setDelegate(ScanDelegate delegate) {
        this.delegate = delegate;
    }

    public void start() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            // The camera == null test ends the loop at the first back camera; with none, camera
            // stays null and the error path runs.
            for (int id = 0; id < Camera.getNumberOfCameras() && camera == null; id++) {
                Camera.getCameraInfo(id, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    camera = Camera.open(id);
                }
            }
        } catch (RuntimeException e) {
            // Camera.open throws a RuntimeException when the camera cannot be connected, so that
            // counts as no camera.
            camera = null;
        }
        if (camera == null) {
            delegate.onCameraError();
            return;
        }
        // Rotates only the shown preview for portrait; the frame bytes reaching onPreviewFrame
        // keep the sensor's orientation.
        camera.setDisplayOrientation(90);
        camera.setPreviewCallback(this);
        if (surfaceReady) {
            showPreview();
        }
    }

    public void stop() {
        if (camera != null) {
            // Dropping the callback first keeps frames from arriving after release.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Cleared so showPreview does nothing and a later start() opens the camera anew.
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        showPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    private void showPreview() {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(getHolder());
            camera.startPreview();
        } catch (IOException e) {
            stop();
            delegate.onCameraError();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Takes the whole frame, with no crop and no mirroring; only the first width × height
        // bytes, the Y plane of the preview data, are read.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            stop();
            delegate.onScanSuccess(text);
        } catch (NotFoundException e) {
            // no code in this frame: wait for the next one
        } catch (ChecksumException | FormatException e) {
            stop();
            delegate.onScanFailed();
        }
    }
}
