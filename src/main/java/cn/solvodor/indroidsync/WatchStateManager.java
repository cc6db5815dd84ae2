package cn.solvodor.indroidsync;

/**
 * The address is ignored and no per-watch state is kept.
 */
public class WatchStateManager {
    /*
     * Always reports the watch as connected.
     * @param address the watch's address
     * */
    boolean isConnected(String address) {
        return true;
    }
}
