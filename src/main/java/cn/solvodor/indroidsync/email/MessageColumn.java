package cn.solvodor.indroidsync.email;

import cn.solvodor.indroidsync.Column;

/**
 * Fields of an EmailModule command: the action it names and, for a failure, the reason.
 */
public enum MessageColumn implements Column {
	message(String.class), reason(String.class);

	private Class<?> mType;

	private MessageColumn(Class<?> clazz) {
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
