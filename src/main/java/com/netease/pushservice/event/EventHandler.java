package com.netease.pushservice.event;

/**
 * Receives the replies of the push service. The app handles a whole Event; ServiceManager's own
 * handlers take a success through handle and a failure through handleError.
 */
public interface EventHandler {

	default void processEvent(Event event) {
		if (event.isSuccess()) {
			handle(new Object[] { event });
		} else {
			handleError(String.valueOf(event.getError().getErrorType()));
		}
	}

	default void handle(Object[] parameters) {
	}

	default void handleError(String failReason) {
	}
}
