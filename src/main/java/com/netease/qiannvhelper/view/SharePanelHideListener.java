/*
 * Sets the share overlay INVISIBLE when the hide animation ends, so SharePanel.isShowing stays
 * true while the sheet is fading out.
 */
package com.netease.qiannvhelper.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class SharePanelHideListener extends AnimatorListenerAdapter{
    final SharePanel panel;

    SharePanelHideListener(SharePanel panel) {
        this.panel = panel;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        panel.overlay.setVisibility(View.INVISIBLE);
    }
}
