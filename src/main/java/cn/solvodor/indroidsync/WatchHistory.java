package cn.solvodor.indroidsync;

/**
 * Holds a watch's name and address in package-private fields.
 */
public class WatchHistory {
    String name;
    String address;
}
