/*
 * Listens for the end of the bar's show animation; it only calls the adapter, so finishing the
 * show changes no state.
 */
package com.netease.qiannvhelper.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class ShowAnimationListener extends AnimatorListenerAdapter {
    final NotificationBar bar;

    ShowAnimationListener(NotificationBar bar) {
        this.bar = bar;
    }

    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
    }
}
