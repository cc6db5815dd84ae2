package cn.solvodor.indroidsync.data;

import cn.solvodor.indroidsync.Column;

import java.io.Serializable;

/**
 * A key/value record sent between phone and watch. get(column) is get(column.key()); a key never
 * put reads as null.
 */
public interface Projo extends Serializable {
	void put(String key, Object value);

	void put(Column column, Object value);

	Object get(String key);

	Object get(Column column);

	ProjoType getType();
}
