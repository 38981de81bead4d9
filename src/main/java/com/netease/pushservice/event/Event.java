package com.netease.pushservice.event;

/**
 * A reply of the push service: code 200 is a success, any other code is the error type.
 */
public class Event {

	private final int code;

	public Event(int code) {
		this.code = code;
	}

	public boolean isSuccess() {
		return code == 200;
	}

	public ErrorInfo getError() {
		return new ErrorInfo(code);
	}

	public static class ErrorInfo {

		private final int errorType;

		ErrorInfo(int errorType) {
			this.errorType = errorType;
		}

		public int getErrorType() {
			return errorType;
		}
	}
}
