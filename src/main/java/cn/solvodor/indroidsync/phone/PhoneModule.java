/*
 * Module named PHONE. When it is created with a Context, it registers a ListenPhone with the
 * TelephonyManager for call-state changes; its transactions are plain Transaction objects.
 */
package cn.solvodor.indroidsync.phone;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.solvodor.indroidsync.Module;
import cn.solvodor.indroidsync.Transaction;

/**
 * The PHONE module: forwards the phone's call states to the watch through ListenPhone.
 */
public class PhoneModule extends Module {
    public static final String NAME = "PHONE";

    public PhoneModule() {
        super(NAME);
    }

    @Override
    protected void onCreate(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Only LISTEN_CALL_STATE is requested, so the listener receives call-state events and no
        // others.
        tm.listen(new ListenPhone(context), PhoneStateListener.LISTEN_CALL_STATE);
        Log.d(InCall.TAG, "listening to call states");
    }

    @Override
    protected Transaction createTransaction() {
        return new Transaction();
    }
}
