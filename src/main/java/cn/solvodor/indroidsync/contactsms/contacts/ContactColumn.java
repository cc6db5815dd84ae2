package cn.solvodor.indroidsync.contactsms.contacts;

import cn.solvodor.indroidsync.Column;

/**
 * Projo field keys of the CONTACT module. key() is the constant's name.
 */
public enum ContactColumn implements Column {

	phonekey(String.class),
	watchkey(String.class),
	address(String.class),
	onevcard(String.class),
	tag(String.class),
	delete(Integer.class);

	private final Class<?> mClass;

	ContactColumn(Class<?> c) {
		mClass = c;
	}

	@Override
	public String key() {
		return name();
	}

	@Override
	public Class<?> type() {
		return mClass;
	}
}
