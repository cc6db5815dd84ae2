/*
 * Feature-configuration command: a CmdProjo with code SystemCmds.FEATURE_CONFIG whose one
 * documented field, feature_map, holds a HashMap stored under the key "feature_map", since key()
 * returns the constant's name.
 */
package cn.solvodor.indroidsync.data;

import cn.solvodor.indroidsync.Column;

import java.util.EnumSet;

public class FeatureConfigCmd extends CmdProjo {

	private static final long serialVersionUID = -3304952711934405213L;

	public FeatureConfigCmd() {
		super(EnumSet.allOf(FeatureConfigColumn.class), SystemCmds.FEATURE_CONFIG);
	}

	public static enum FeatureConfigColumn implements Column {
		feature_map(java.util.HashMap.class);

		private Class<?> mType;

		private FeatureConfigColumn(Class<?> clazz) {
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
