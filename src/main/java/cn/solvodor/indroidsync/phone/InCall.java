/*
 * Declares a single public log tag constant, SyncPhone.
 */
package cn.solvodor.indroidsync.phone;

public class InCall {
    public static final String TAG = "SyncPhone";
}
