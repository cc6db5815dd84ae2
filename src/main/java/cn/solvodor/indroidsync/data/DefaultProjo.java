package cn.solvodor.indroidsync.data;

import cn.solvodor.indroidsync.Column;

import java.util.EnumSet;
import java.util.HashMap;

/**
 * The plain Projo: values by key. The column set only documents the fields; it may be null, and
 * any String key can be put.
 */
public class DefaultProjo<T extends Column> implements Projo {
	private static final long serialVersionUID = 2474062441227212301L;

	private final HashMap<String, Object> mValues = new HashMap<String, Object>();
	private final ProjoType mType;

	public DefaultProjo(EnumSet<? extends Column> columns, ProjoType type) {
		mType = type;
	}

	@Override
	public void put(String key, Object value) {
		mValues.put(key, value);
	}

	@Override
	public void put(Column column, Object value) {
		put(column.key(), value);
	}

	@Override
	public Object get(String key) {
		return mValues.get(key);
	}

	@Override
	public Object get(Column column) {
		return get(column.key());
	}

	@Override
	public ProjoType getType() {
		return mType;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + mType + mValues;
	}
}
