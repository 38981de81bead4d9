/*
 * Row holder for a tree hole with vote and comment counts. The constructor finds the views, makes
 * this holder the click listener for the share text and for the comments, unlike and like blocks,
 * and sets their icons. The bind method fills the text and counts and marks the vote through
 * drawable levels. The onClick method routes each click by view id to the listener with the last
 * bound item.
 */
package com.netease.qiannvhelper.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.qiannvhelper.R;
import com.netease.qiannvhelper.bean.TreeHole;

public class TreeHoleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

	TextView textTreeHole;

	ImageView likeIcon;
	TextView likeText;

	ImageView unlikeIcon;
	TextView unlikeText;

	ImageView commentsIcon;
	TextView commentsText;

	TreeHole item;

	TreeHoleActionListener listener;

	public TreeHoleViewHolder(View itemView, TreeHoleActionListener listener) {
		super(itemView);

		this.listener = listener;

		textTreeHole = (TextView) itemView.findViewById(R.id.text_view_tree_hole);
		itemView.findViewById(R.id.text_share).setOnClickListener(this);

		// The three blocks share one inner layout with ids image and text, so one local is reused
		// and each lookup is scoped to its own block.
		LinearLayout contentView = (LinearLayout) itemView.findViewById(R.id.layout_comments);
		commentsIcon = (ImageView) contentView.findViewById(R.id.image);
		commentsText = (TextView) contentView.findViewById(R.id.text);
		contentView.setOnClickListener(this);

		contentView = (LinearLayout) itemView.findViewById(R.id.layout_unlike);
		unlikeIcon = (ImageView) contentView.findViewById(R.id.image);
		unlikeText = (TextView) contentView.findViewById(R.id.text);
		contentView.setOnClickListener(this);

		contentView = (LinearLayout) itemView.findViewById(R.id.layout_like);
		likeIcon = (ImageView) contentView.findViewById(R.id.image);
		likeText = (TextView) contentView.findViewById(R.id.text);
		contentView.setOnClickListener(this);

		// Icons are set once here; bind only changes their levels, which works only for drawables
		// that react to level, such as a level list.
		commentsIcon.setImageResource(R.drawable.ic_comment);
		likeIcon.setImageResource(R.drawable.ic_like);
		unlikeIcon.setImageResource(R.drawable.ic_unlike);
	}

	public void bind(TreeHole item) {

		this.item = item;

		textTreeHole.setText(item.content);

		likeText.setText(String.valueOf(item.likeCount));
		unlikeText.setText(String.valueOf(item.unlikeCount));
		commentsText.setText(String.valueOf(item.commentCount));

		// drawable level 1 marks the user's current like/unlike choice
		if (item.voteStatus > 0) {
			// Example: a voteStatus of 1 lights like only, -1 lights unlike only, and 0 clears
			// both.
			likeIcon.getDrawable().setLevel(1);
			unlikeIcon.getDrawable().setLevel(0);
		} else if (item.voteStatus < 0) {
			likeIcon.getDrawable().setLevel(0);
			unlikeIcon.getDrawable().setLevel(1);
		} else {
			// Every branch sets both icons because a recycled holder may still carry the levels of
			// a previous item.
			likeIcon.getDrawable().setLevel(0);
			unlikeIcon.getDrawable().setLevel(0);
		}
	}

	@Override
	public void onClick(View v) {
		// With a null listener the row ignores clicks.
		if (listener != null) {
			// These ids match the views given this listener in the constructor, and item is
			// whatever bind last set, so a click before any bind passes null.
			switch (v.getId()) {
			case R.id.layout_comments:
				listener.onComment(item);
				break;
			case R.id.layout_like:
				listener.onLike(item);
				break;
			case R.id.layout_unlike:
				listener.onUnlike(item);
				break;
			case R.id.text_share:
				listener.onShare(item);
				break;
			}
		}
	}
}
