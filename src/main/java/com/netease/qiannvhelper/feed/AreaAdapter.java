/*
 * Feeds an AreaFragment's areas array into a RecyclerView. The item count and each row come
 * straight from that array, and rows are inflated from item_server. Binding stores the row's
 * string array on the holder, shows its first element as the name and attaches an
 * AreaClickListener, which passes the click to the fragment's listener.
 */
package com.netease.qiannvhelper.feed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.qiannvhelper.R;

public class AreaAdapter extends RecyclerView.Adapter {

    final AreaFragment serverList;

    public AreaAdapter(AreaFragment serverList) {
        super();
        this.serverList = serverList;
    }

    @Override
    public int getItemCount() {
        // A null areas array shows an empty list instead of throwing.
        return serverList.areas == null ? 0 : serverList.areas.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((AreaHolder) holder, position);
    }

    public void bindViewHolder(AreaHolder holder, int position) {
        holder.serverInfo = serverList.areas[position];
        holder.nameText.setText(holder.serverInfo[0]);
        holder.root.setOnClickListener(new AreaClickListener(this, holder));
    }

    public AreaHolder createHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.item_server, parent, false);
        return new AreaHolder(serverList, root);
    }
}
