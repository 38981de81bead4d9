/*
 * On a click, tells the fragment's listener, when one is set, which server was picked, passing the
 * fragment's areaName with the name and id bound to the holder.
 */
package com.netease.qiannvhelper.feed;

import android.view.View;

class ServerClickListener implements View.OnClickListener {

    final ServerAdapter adapter;
    final ServerHolder holder;

    ServerClickListener(ServerAdapter adapter, ServerHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    public void onClick(View view) {
        if (adapter.fragment.listener != null) {
            adapter.fragment.listener.onServerSelected(adapter.fragment.areaName, holder.serverName, holder.serverId);
        }
    }

}
