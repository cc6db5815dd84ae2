package cn.solvodor.indroidsync.data;

import cn.solvodor.indroidsync.Column;

import java.util.EnumSet;

public class WriteGeakSettingCmd extends CmdProjo{

	private static final long serialVersionUID = -5676118830103995313L;
	
	public WriteGeakSettingCmd() {
		super(EnumSet.allOf(WriteGeakSettingCmdColumn.class), SystemCmds.WRITE_GEAK_SETTING);
	}

	public static enum WriteGeakSettingCmdColumn implements Column {
		nickName(String.class),
		sex(String.class),
		age(String.class),
		height(String.class),
		weight(String.class),
		weatherCityCode(String.class),
		airCityCode(String.class),
		airStation(String.class);

		private Class<?> mType;

		private WriteGeakSettingCmdColumn(Class<?> clazz) {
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
