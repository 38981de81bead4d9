/*
 * Holds the single text view of a title-style tree-hole row. The bind method stores the item and
 * shows its content.
 */
package com.netease.qiannvhelper.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.netease.qiannvhelper.R;
import com.netease.qiannvhelper.bean.TreeHole;

public class TreeHoleTitleViewHolder extends RecyclerView.ViewHolder {

	TextView textTreeHole;

	TreeHole item;

	public TreeHoleTitleViewHolder(View itemView) {
		super(itemView);

		textTreeHole = (TextView) itemView.findViewById(R.id.text_view_tree_hole);
	}

	/**
	 * Unlike TreeHoleViewHolder this holder has no click handling; the item is only kept in the
	 * field.
	 */
	public void bind(TreeHole item) {
		this.item = item;
		textTreeHole.setText(item.content);
	}
}
