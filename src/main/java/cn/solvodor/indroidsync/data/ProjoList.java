package cn.solvodor.indroidsync.data;

import cn.solvodor.indroidsync.Column;

import java.util.EnumSet;

/**
 * The unit sent over the link: the control Projo naming the module (Config.getControl()) and the
 * datas, an ArrayList of Projo.
 */
public class ProjoList extends DefaultProjo<ProjoList.ProjoListColumn> {
	private static final long serialVersionUID = 6403378101442457221L;

	public ProjoList() {
		super(EnumSet.allOf(ProjoListColumn.class), ProjoType.DATA);
	}

	public static enum ProjoListColumn implements Column {
		control(Projo.class), datas(java.util.ArrayList.class);

		private Class<?> mType;

		private ProjoListColumn(Class<?> clazz) {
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
