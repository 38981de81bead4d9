/*
 * On a click, passes the holder's currently bound serverInfo to the owning fragment's listener,
 * and does nothing when no listener is set.
 */
package com.netease.qiannvhelper.feed;

import android.view.View;

class AreaClickListener implements View.OnClickListener {

    final AreaAdapter adapter;
    final AreaHolder holder;

    AreaClickListener(AreaAdapter adapter, AreaHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        if (adapter.serverList.listener != null) {
            adapter.serverList.listener.onAreaSelected(holder.serverInfo);
        }
    }
}
