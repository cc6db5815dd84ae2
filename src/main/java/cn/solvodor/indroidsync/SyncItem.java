/*
 * Holds a name and an integer state, and state stays 0 when a constructor omits it.
 */
package cn.solvodor.indroidsync;

public class SyncItem {
    public String name;
    public int state;

    public SyncItem() {

    }

    public SyncItem(String name) {
        this.name = name;
    }

    public SyncItem(String name, int state) {
        this.name = name;
        this.state = state;
    }
}
