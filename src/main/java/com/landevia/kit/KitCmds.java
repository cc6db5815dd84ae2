/*
 * Command codes and field keys used when reading a KitProjo on the receiving side. The code bytes
 * select the branch taken in KitTransaction.onStart. The key strings must stay equal to those in
 * Constants, because GeakKitMsgReceiver writes the fields with one set and KitTransaction reads
 * them with the other.
 */
package com.landevia.kit;

public class KitCmds {
	// 默认信息 在手表上弹框显示
	public static final byte CMD_SEND_DEFAULT_MSG = 1;
	// 自定义信息 发送到指定action
	public static final byte CMD_SEND_CUSTOM_MSG = 2;
	
	public static final String COL_DEFAULT_MSG_TITLE = "col_default_msg_title";
	public static final String COL_DEFAULT_MSG_MESSAGE = "col_default_msg_message";
	public static final String COL_DEFAULT_MSG_IS_SHOCK = "col_default_mag_is_shock";
	public static final String COL_DEFAULT_MSG_IS_TANG = "col_default_mag_is_tang";
	public static final String COL_DEFAULT_MSG_APP_NAME = "col_default_mag_app_name";
	
	public static final String COL_CUSTOM_MSG_ACTION = "col_custom_msg_action";
	public static final String COL_CUSTOM_MSG_MESSAGE = "col_custom_msg_message";
}
