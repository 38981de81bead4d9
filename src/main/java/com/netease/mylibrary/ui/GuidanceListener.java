/*
 * Callback that an activity implements to learn that the finish button on the last guidance page
 * was tapped.
 */
package com.netease.mylibrary.ui;

public interface GuidanceListener {
    void onGuidanceFinished();
}
