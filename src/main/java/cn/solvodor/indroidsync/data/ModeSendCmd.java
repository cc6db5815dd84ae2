/*
 * Mode command: a CmdProjo with code SystemCmds.MODE_SEND whose one documented field, mode, is an
 * Integer put under the key "mode", because each column's key is its constant name.
 */
package cn.solvodor.indroidsync.data;

import cn.solvodor.indroidsync.Column;

import java.util.EnumSet;

public class ModeSendCmd extends CmdProjo {

	private static final long serialVersionUID = 4155237722478590611L;

	public ModeSendCmd() {
		super(EnumSet.allOf(ModeSendColumn.class), SystemCmds.MODE_SEND);
	}

	public static enum ModeSendColumn implements Column {
		mode(Integer.class);

		private Class<?> mType;

		private ModeSendColumn(Class<?> clazz) {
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
