/*
 * Contract that an activity implements to receive ConfirmDialog clicks, each identified by the
 * dialog's tag.
 */
package com.netease.mylibrary.dialog;

public interface ConfirmListener {
    abstract public void onOk(String tag);

    abstract public void onCancel(String tag);
}
