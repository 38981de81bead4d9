/*
 * Receives, through onConfirm, the confirmation that UnbindDialog's positive button sends.
 */
package com.netease.qiannvhelper.dialog;

public interface UnbindCallback {

    void onConfirm();
}
