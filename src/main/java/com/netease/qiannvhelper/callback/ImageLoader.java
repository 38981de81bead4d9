/*
 * Contract for loading a URL's image into an ImageView at a given width and height.
 */
package com.netease.qiannvhelper.callback;

import android.widget.ImageView;

public interface ImageLoader {

	public void loadImage(String url, int width, int height, ImageView view);
}
