package cn.solvodor.indroidsync;

/**
 * A client binder to a service in the peer's module: transact blocks until the peer answers and
 * returns its reply, or null when there is no link or no answer in time.
 */
public interface IRemoteBinder {
	String transact(String method, String arg);
}
