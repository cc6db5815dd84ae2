/*
 * Stand-in for the sign-in SDK's (com.snda.woa.android) SIM login callback: a plain stand-in, not
 * a rebuild of the SDK.
 */
package com.snda.woa.android.callback;

public interface MobileLoginCallBack {
	/** code 0 with the session token, else a failure code. Called on the main thread. */
	void callBack(int code, String msg, String token);
}
