/*
 * Stand-in for the sign-in SDK's (com.snda.woa.android) country entry: a plain stand-in, not a
 * rebuild of the SDK.
 */
package com.snda.woa.android;

public class Country {
	private final String code;

	Country(String code) {
		this.code = code;
	}

	/** The calling code without "+", such as "86". */
	public String getCode() {
		return code;
	}
}
