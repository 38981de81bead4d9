/*
 * Adapts a ServerListFragment's parallel serverIds and serverNames arrays to a RecyclerView, one
 * row per name, inflated from the item_server layout. Binding copies the id and name at a position
 * onto the holder, shows the name and attaches a ServerClickListener.
 */
package com.netease.qiannvhelper.feed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.qiannvhelper.R;

class ServerAdapter extends RecyclerView.Adapter {

    final ServerListFragment fragment;

    ServerAdapter(ServerListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        // The count follows serverNames alone, with no null check, so serverIds must be at least
        // as long or bind throws on the later positions.
        return fragment.serverNames.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bind((ServerHolder) holder, position);
    }

    public ServerHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_server, parent, false);
        return new ServerHolder(fragment, view);
    }

    public void bind(ServerHolder holder, int position) {
        holder.serverId = fragment.serverIds[position];
        holder.serverName = fragment.serverNames[position];
        holder.nameView.setText(holder.serverName);
        holder.itemView.setOnClickListener(new ServerClickListener(this, holder));
    }

}
