/*
 * Untyped DATA record with typed put and get helpers over DefaultProjo's string-keyed map.
 */
package cn.solvodor.indroidsync.services;

import cn.solvodor.indroidsync.Column;
import cn.solvodor.indroidsync.data.DefaultProjo;
import cn.solvodor.indroidsync.data.ProjoType;

/**
 * The key/value bag a SyncModule exchanges with its peer module.
 */
public class SyncData extends DefaultProjo<Column> {
	private static final long serialVersionUID = -2211380472254436911L;

	public SyncData() {
		super(null, ProjoType.DATA);
	}

	public void putInt(String key, int value) {
		put(key, value);
	}

	public void putBoolean(String key, boolean value) {
		put(key, value);
	}

	public void putString(String key, String value) {
		put(key, value);
	}

	public int getInt(String key) {
		Object v = get(key);
		// Anything that is not an Integer reads as 0, including a missing key or a stored String
		// "5".
		return v instanceof Integer ? (Integer) v : 0;
	}

	public String getString(String key) {
		Object v = get(key);
		// Any stored value comes back through toString, so an Integer 5 reads as "5"; a missing
		// key gives null.
		return v == null ? null : v.toString();
	}
}
