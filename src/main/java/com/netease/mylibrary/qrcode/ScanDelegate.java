package com.netease.mylibrary.qrcode;

/**
 * What QRCodeView reports: the text of a code it read, a code it found but could not read, or a
 * camera it could not open.
 */
public interface ScanDelegate {
    void onScanSuccess(String result);

    void onScanFailed();

    void onCameraError();
}
