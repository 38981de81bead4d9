/*
 * Callbacks that UpdateChecker and UpdateTask invoke: the request starting and finishing,
 * user-facing messages, and an available update.
 */
package com.netease.mylibrary.net;

import com.netease.mylibrary.params.VersionInfo;

public interface UpdateListener {
	void onRequestFinished();

	void onRequestStart();

	void onMessage(String message);

	void onUpdateAvailable(VersionInfo updateInfo);
}
