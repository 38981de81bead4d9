/*
 * Row holder for the area list: keeps the row root for click handling, the name TextView looked up
 * once at creation, and the string array of the row last bound.
 */
package com.netease.qiannvhelper.feed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.netease.qiannvhelper.R;

class AreaHolder extends RecyclerView.ViewHolder {

    final AreaFragment serverList;
    public View root;
    public TextView nameText;
    public String[] serverInfo;

    public AreaHolder(AreaFragment serverList, View itemView) {
        super(itemView);
        this.serverList = serverList;
        root = itemView;
        nameText = (TextView) itemView.findViewById(R.id.text_view_name);
    }
}
