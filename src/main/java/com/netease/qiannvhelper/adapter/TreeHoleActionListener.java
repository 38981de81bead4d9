/*
 * Callbacks that a tree-hole row raises for comment, like, share and unlike clicks, each passing
 * the row's bound item.
 */
package com.netease.qiannvhelper.adapter;

import com.netease.qiannvhelper.bean.TreeHole;

public interface TreeHoleActionListener {

	void onComment(TreeHole item);

	void onLike(TreeHole item);

	void onShare(TreeHole item);

	void onUnlike(TreeHole item);
}
