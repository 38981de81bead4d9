/*
 * Row holder for the server list: keeps the row view, its name TextView found once at creation,
 * and the id and name the adapter binds for the click listener to read.
 */
package com.netease.qiannvhelper.feed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.netease.qiannvhelper.R;

class ServerHolder extends RecyclerView.ViewHolder {

    final ServerListFragment fragment;

    public View itemView;
    public String serverId;
    public String serverName;
    public TextView nameView;

    public ServerHolder(ServerListFragment fragment, View itemView) {
        super(itemView);

        this.fragment = fragment;

        this.itemView = itemView;
        nameView = (TextView) itemView.findViewById(R.id.text_view_name);
    }

}
