/*
 * Makes the notification bar invisible when its hide animation ends, so later hideBar calls skip
 * and showItem animates it in again.
 */
package com.netease.qiannvhelper.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class HideAnimationListener extends AnimatorListenerAdapter {
    final NotificationBar bar;

    HideAnimationListener(NotificationBar bar) {
        this.bar = bar;
    }

    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        this.bar.bar.setVisibility(View.INVISIBLE);
    }
}
