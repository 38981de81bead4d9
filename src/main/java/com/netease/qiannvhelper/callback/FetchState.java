/*
 * Enum of three fetch phases, NO_START, FETCHING and FINISH, for tracking a load.
 */
package com.netease.qiannvhelper.callback;

public enum FetchState {
	NO_START, FETCHING, FINISH;
}
