package cn.solvodor.indroidsync;

/**
 * A named field of a Projo. Implementations are enums whose key() is their name().
 */
public interface Column {
	String key();

	Class<?> type();
}
