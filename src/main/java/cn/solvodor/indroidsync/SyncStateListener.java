/*
 * Callbacks for a sync's start, end and failure, each keyed by a config string.
 */
package cn.solvodor.indroidsync;

public interface SyncStateListener {
    public void syncBegin(String config);
    public void syncFinished(String config);
    public void syncFailed(String config);
}
