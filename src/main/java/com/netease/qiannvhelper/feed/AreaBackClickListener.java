/*
 * Click handler for the area screen's back button that pops the back stack of the AreaFragment's
 * fragment manager.
 */
package com.netease.qiannvhelper.feed;

import android.view.View;

class AreaBackClickListener implements View.OnClickListener {

    final AreaFragment fragment;

    AreaBackClickListener(AreaFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.getFragmentManager().popBackStack();
    }

}
