/*
 * Turns an integer login response code into a message shown to the user, by looking up a string
 * resource through the given context. Several codes share one message, and every code without its
 * own case gets a default string.
 */
package com.netease.login.error;

import android.content.Context;

import com.netease.qiannvhelper.R;

public class LoginErrorMessages {
	public static String getErrorMessage(Context context, int responseCode) {
		String text = null;
		switch (responseCode) {
		case 401:
			text = context.getString(R.string.login_error_401);
			break;
		// 412, 417 and 418 fall through to one shared message. Likewise 414, 416 and 419 below
		// share the 419 text.
		case 412:
		case 417:
		case 418:
			text = context.getString(R.string.login_error_412);
			break;
		case 414:
		case 416:
		case 419:
			text = context.getString(R.string.login_error_419);
			break;
		case 420: 
			text = context.getString(R.string.login_error_420);
			break;
		case 422: 
			text = context.getString(R.string.login_error_422);
			break;
		case 423: 
			text = context.getString(R.string.login_error_423);
			break;
		case 460:
			text = context.getString(R.string.login_error_460);
			break;
		case 500:
			text = context.getString(R.string.login_error_500);
			break;
		case 503: 
			text = context.getString(R.string.login_error_503);
			break;
		// Any code not listed, for example 404 or a negative value, gets the 427 message, so every
		// input maps to some resource string.
		default:
			text = context.getString(R.string.login_error_427);
			break;
		}
		return text;
	}
}
