/*
 * Intent action strings and extra keys shared by senders of kit broadcasts and by
 * GeakKitMsgReceiver, which also reuses the extra keys as field names inside the outgoing
 * KitProjo. The key values equal those in KitCmds, so the receiving side can read the fields with
 * its own constants.
 */
package com.landevia.kit;

public final class Constants {
	public static final String ACTION_SEND_DEFAULT_MSG = "com.landevia.action.SEND_DEFAULT_MSG";
	public static final String ACTION_SEND_CUSTOM_MSG = "com.landevia.action.SEND_CUSTOM_MSG";
	
	public static final String COL_DEFAULT_MSG_TITLE = "col_default_msg_title";
	public static final String COL_DEFAULT_MSG_MESSAGE = "col_default_msg_message";
	public static final String COL_DEFAULT_MSG_IS_SHOCK = "col_default_mag_is_shock";
	public static final String COL_DEFAULT_MSG_IS_TANG = "col_default_mag_is_tang";
	public static final String COL_DEFAULT_MSG_APP_NAME = "col_default_mag_app_name";
	
	public static final String COL_CUSTOM_MSG_ACTION = "col_custom_msg_action";
	public static final String COL_CUSTOM_MSG_MESSAGE = "col_custom_msg_message";
}
