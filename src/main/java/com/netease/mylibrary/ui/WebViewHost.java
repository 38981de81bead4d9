/*
 * Callbacks that an activity implements to reflect WebViewFragment's page title, whether back
 * navigation is possible, and window-close requests.
 */
package com.netease.mylibrary.ui;

public interface WebViewHost {
    public abstract void setTitle(String title);
    public abstract void updateBackState(boolean canGoBack);
    public abstract void onWindowClose();
}
