/*
 * Birthday-writing command: a CmdProjo with code SystemCmds.WRITE_BIRTHDAY_CMD carrying one
 * documented field, birthday, a Long stored under the key "birthday" because key() returns the
 * constant's name.
 */
package cn.solvodor.indroidsync.data;

import cn.solvodor.indroidsync.Column;

import java.util.EnumSet;

public class WriteBirthdayCmd extends CmdProjo {

	private static final long serialVersionUID = -7380154405012378451L;

	public WriteBirthdayCmd() {
		super(EnumSet.allOf(WriteBirthdayCmdColumn.class), SystemCmds.WRITE_BIRTHDAY_CMD);
	}

	public static enum WriteBirthdayCmdColumn implements Column {
		birthday(Long.class);

		private Class<?> mType;

		private WriteBirthdayCmdColumn(Class<?> clazz) {
			mType = clazz;
		}

		@Override
		public Class<?> type() {
			return mType;
		}

		@Override
		public String key() {
			return name();
		}
	}

}
