package com.netease.qiannvhelper.feed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.qiannvhelper.R;

class ServerListAdapter2 extends RecyclerView.Adapter {

    final ServerListFragment fragment;

    ServerListAdapter2(ServerListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        return fragment.serverNames.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bind((ServerViewHolder2) holder, position);
    }

    public ServerViewHolder2 createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_server, parent, false);
        return new ServerViewHolder2(fragment, view);
    }

    public void bind(ServerViewHolder2 holder, int position) {
        holder.serverId = fragment.serverIds[position];
        holder.serverName = fragment.serverNames[position];
        holder.nameView.setText(holder.serverName);
        holder.itemView.setOnClickListener(new ServerItemClickListener2(this, holder));
    }

}
