/*
 * Caches the content text, time text and face image views of one comment row, looking each up once
 * by id when the holder is built, so later rebinding needs no searches; the activity is kept
 * alongside for use with the row.
 */
package com.netease.qiannvhelper;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class CommentViewHolder extends RecyclerView.ViewHolder {

	final CommentActivity activity;

	TextView textContent;
	TextView textTime;
	ImageView imageFace;

	public CommentViewHolder(CommentActivity activity, View itemView) {
		super(itemView);
		this.activity = activity;
		textContent = (TextView) itemView.findViewById(R.id.text_content);
		textTime = (TextView) itemView.findViewById(R.id.text_time);
		imageFace = (ImageView) itemView.findViewById(R.id.image_face_img);
	}
}
