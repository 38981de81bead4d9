package com.netease.qiannvhelper.feed;

import android.view.View;

class ServerItemClickListener2 implements View.OnClickListener {

    final ServerListAdapter2 adapter;
    final ServerViewHolder2 holder;

    ServerItemClickListener2(ServerListAdapter2 adapter, ServerViewHolder2 holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    public void onClick(View view) {
        if (adapter.fragment.listener != null) {
            adapter.fragment.listener.onServerSelected(adapter.fragment.areaName, holder.serverName, holder.serverId);
        }
    }

}
