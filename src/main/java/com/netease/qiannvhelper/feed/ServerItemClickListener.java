package com.netease.qiannvhelper.feed;

import android.view.View;

class ServerItemClickListener implements View.OnClickListener {

    final ServerListAdapter adapter;
    final ServerViewHolder holder;

    ServerItemClickListener(ServerListAdapter adapter, ServerViewHolder holder) {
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
