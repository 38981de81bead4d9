/*
 * Scans a QR code with QRCodeView and returns the decoded text to the caller. The view reports
 * back through the ScanDelegate callbacks. On success, ScanFeedback gives feedback, the text goes
 * into the result intent under "coded_content", and the activity finishes with RESULT_OK. Scan or
 * camera failures show a FinishActivityDialog with a matching message instead. Scanning runs only
 * between onResume and onPause, and the screen stays on while this activity is shown.
 */
package com.netease.mylibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.netease.mylibrary.dialog.FinishActivityDialog;
import com.netease.mylibrary.qrcode.QRCodeView;
import com.netease.mylibrary.qrcode.ScanDelegate;
import com.netease.mylibrary.qrcode.ScanFeedback;
import com.netease.qiannvhelper.R;

public class QRCodeScanActivity extends AppCompatActivity implements View.OnClickListener, ScanDelegate {

    private QRCodeView qrCodeView;
    private ScanFeedback qrCodeHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The back button and title are looked up with null checks, so they are optional in this
        // layout; qrcode_view is used without a check.
        setContentView(R.layout.activity_qr_spot);
        View button = findViewById(R.id.top_bar_button_back);
        if(button!=null) {
            button.setOnClickListener(this);
        }

        TextView titleView = (TextView) findViewById(R.id.top_bar_title);
        if(titleView!=null) {
            titleView.setText(R.string.activity_title_qr_spot);
        }
        qrCodeView = (QRCodeView) findViewById(R.id.qrcode_view);
        // The delegate is set here, before start in onResume, so every scan result reaches this
        // activity.
        qrCodeView.setDelegate(this);
        qrCodeHelper = new ScanFeedback(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back button registers this listener, so any click here closes the screen.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with stop in onPause, so the camera scans only while the screen is in the
        // foreground.
        qrCodeView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        qrCodeView.stop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 监听Menu键
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Returning true consumes the Menu key, so it triggers nothing else.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onScanSuccess(String result) {
        qrCodeHelper.notifyScanned();

        // Reuses the launching intent as the result, so the caller also gets back the extras it
        // sent.
        Intent intent = getIntent();
        intent.putExtra("coded_content", result);
        setResult(Activity.RESULT_OK, intent);

        finish();
    }

    @Override
    public void onScanFailed() {
        // Scan failures and camera errors both use the tag "camera_error_dialog" and differ only
        // in the message.
        FinishActivityDialog.newInstance(getString(R.string.msg_scan_bug)).show(getSupportFragmentManager(), "camera_error_dialog");
    }

    @Override
    public void onCameraError() {
        FinishActivityDialog.newInstance(getString(R.string.msg_camera_framework_bug)).show(getSupportFragmentManager(), "camera_error_dialog");
    }
}
