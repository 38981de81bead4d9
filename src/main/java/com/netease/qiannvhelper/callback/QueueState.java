/*
 * Queue lifecycle states; AskQueueTask and CancelQueueTask move the activity among FINISH,
 * QUEUEING and START_QUEUE_ERROR.
 */
package com.netease.qiannvhelper.callback;

public enum QueueState {
	FINISH, START_QUEUE, START_QUEUE_ERROR, QUEUEING, QUEUEING_ERROR, PAUSE, CANCEL_QUEUE;
}
