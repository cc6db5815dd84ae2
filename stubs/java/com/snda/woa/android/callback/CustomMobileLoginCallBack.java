/*
 * Stand-in for the sign-in SDK's (com.snda.woa.android) number-and-code login callback: a plain
 * stand-in, not a rebuild of the SDK.
 */
package com.snda.woa.android.callback;

public interface CustomMobileLoginCallBack {
	/** code 0 with the session id, -10801102 when the code is sent, else a failure code. Main thread. */
	void callBack(int code, String msg, String uuid, String sessionId);
}
