/*
 * Tests QRCodeScanActivity against the shadow camera. With a back camera, preview frames are
 * pushed through the preview callback, and the frame that carries a QR code finishes the screen
 * with its text. With no camera, the error dialog appears and only its button closes the screen.
 * frame builds such preview frames, and removeCamera clears the camera info after each test so the
 * next test starts with none.
 */
package com.netease.mylibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.netease.qiannvhelper.R;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class QRCodeScanActivityTest {

    @After
    public void removeCamera() {
        ShadowCamera.clearCameraInfo();
    }

    /** A preview frame (NV21: luminance, then chroma) showing the text as a QR code. */
    public static byte[] frame(int width, int height, String text) throws Exception {
        // NV21 size: width x height luminance bytes plus half as many chroma bytes, so a 4 x 2
        // frame has 8 + 4 = 12 bytes; the fill value 128 leaves the chroma neutral.
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        // The code is a height x height square, drawn black (0) on white (255) at the left of the
        // luminance plane; columns with x >= height stay white.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, height, height);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                frame[y * width + x] = x < height && code.get(x, y) ? 0 : (byte) 255;
        return frame;
    }

    @Test
    public void frameWithQrCodeEndsTheScreenWithItsText() throws Exception {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo()); // facing back
        QRCodeScanActivity activity = Robolectric.buildActivity(QRCodeScanActivity.class,
                new Intent().putExtra("from", "home")).setup().get();
        // The camera is a private field of the scan view, read by reflection, so frames can be
        // sent to its preview callback at its own preview size.
        Camera camera = ReflectionHelpers.getField(activity.findViewById(R.id.qrcode_view), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();

        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]); // no code in sight
        assertFalse(activity.isFinishing());
        shadowOf(camera).invokePreviewCallback(frame(size.width, size.height, "bind:8f3a2c"));
        assertTrue(activity.isFinishing());
        // A decoded code also releases the camera and returns RESULT_OK, with the text as
        // coded_content and the launching intent's from extra echoed back.
        assertTrue(shadowOf(camera).isReleased());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("bind:8f3a2c", shadowOf(activity).getResultIntent().getStringExtra("coded_content"));
        assertEquals("home", shadowOf(activity).getResultIntent().getStringExtra("from"));
    }

    @Test
    public void cameraThatCannotOpenShowsTheClosingDialog() {
        // No camera info was added, so the camera cannot open; idling the main looper lets the
        // dialog fragment tagged camera_error_dialog be added.
        QRCodeScanActivity activity = Robolectric.buildActivity(QRCodeScanActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("camera_error_dialog");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        assertEquals(activity.getString(R.string.msg_camera_framework_bug),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(activity.isFinishing());
        dialog.onBackPressed(); // Back leaves it up: only its button closes the screen
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
