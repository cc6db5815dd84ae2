/*
 * Holds the fields that StringUtils.parseResult pulls out of a server JSON reply: a token, a
 * message, two return codes, the Bbtk value and a mobile number. Fields the reply omits keep their
 * defaults, null for strings and -1 for both codes, so -1 marks a code that was not supplied
 * rather than a value from the server.
 */
package com.landevia.sync.activation.util;

public class AppServerResult {
	private String token = null;
	private String message = null;
	/**
	 * woaReturnCode comes from the reply's Info object, while retCode below comes from the top
	 * level of the reply.
	 */
	private int woaReturnCode = -1;
	private String bbtk = null;
	private int retCode = -1;
	private String retMessage = null;
	private String mobile=null;

	public AppServerResult() {
		super();
	}

	/**
	 * Arguments run token, message, bbtk, then the two codes, so bbtk comes before woaReturnCode,
	 * unlike the field order.
	 */
	public AppServerResult(String token, String message, String bbtk,
			int woaReturnCode, int retCode, String retMessage,String mobile) {
		super();
		this.token = token;
		this.message = message;
		this.woaReturnCode = woaReturnCode;
		this.bbtk = bbtk;
		this.retCode = retCode;
		this.retMessage = retMessage;
		this.mobile=mobile;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getBbtk() {
		return bbtk;
	}

	public void setBbtk(String bbtk) {
		this.bbtk = bbtk;
	}

	public int getRetCode() {
		return retCode;
	}

	public void setRetCode(int retCode) {
		this.retCode = retCode;
	}

	public String getRetMessage() {
		return retMessage;
	}

	public void setRetMessage(String retMessage) {
		this.retMessage = retMessage;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public int getWoaReturnCode() {
		return woaReturnCode;
	}

	public void setWoaReturnCode(int woaReturnCode) {
		this.woaReturnCode = woaReturnCode;
	}

	public String toString() {
		return "woaReturnCode->" + woaReturnCode + ", retCode->" + retCode
				+ ", retMessage->" + retMessage + ", token->" + token
				+ ", message->" + message + ", Bbtk->" + bbtk + ", mobile->" + mobile;

	}
}
