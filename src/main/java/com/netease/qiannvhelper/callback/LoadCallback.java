/*
 * Callback pair that signals the start and the end of a load.
 */
package com.netease.qiannvhelper.callback;

public interface LoadCallback {
	
	void onLoadStart();
	
	void onLoadEnd();

}
