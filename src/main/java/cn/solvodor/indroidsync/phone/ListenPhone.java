/*
 * Listens for call-state changes and forwards only incoming-call transitions to the sync layer.
 * Each callback moves the last state into mOld and records the new one in mNew, then compares the
 * pair. On ringing, on ringing that ends unanswered, and on answering, the number is looked up in
 * the contacts provider to get a display name. The state, name and number are packed into one data
 * record and sent as a PHONE request through the default sync manager. The same path sets the
 * in-call flag and tells the sync manager whether disconnecting is allowed.
 */
package cn.solvodor.indroidsync.phone;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.solvodor.indroidsync.Config;
import cn.solvodor.indroidsync.DefaultSyncManager;
import cn.solvodor.indroidsync.data.DefaultProjo;
import cn.solvodor.indroidsync.data.Projo;
import cn.solvodor.indroidsync.data.ProjoType;

import com.landevia.sync.service.NotifyControlService;

import java.util.ArrayList;
import java.util.EnumSet;

public class ListenPhone extends PhoneStateListener {
    private static final String[] projection = {
            ContactsContract.Contacts.DISPLAY_NAME
    };
    private Context mContext;
    /**
     * Both fields start at 0, which equals TelephonyManager.CALL_STATE_IDLE, so the first real
     * change is compared against idle.
     */
    private int mOld = 0;
    private int mNew = 0;

    public ListenPhone(Context context) {
        mContext= context;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        mOld = mNew;
        mNew = state;
        Log.d("M-PHONE", "========= mOld=" + mOld + ", mNew=" + mNew);

        // A report equal to the previous one, such as IDLE while both fields still hold 0,
        // produces no request.
        if (mOld == mNew) {
            Log.d("M-PHONE", "mOld and mNew init, return");
        } else if ((mOld == TelephonyManager.CALL_STATE_IDLE && mNew == TelephonyManager.CALL_STATE_RINGING) // incoming call
                || (mOld == TelephonyManager.CALL_STATE_RINGING && mNew == TelephonyManager.CALL_STATE_IDLE) // incoming call ended without answer
                || (mOld == TelephonyManager.CALL_STATE_RINGING && mNew == TelephonyManager.CALL_STATE_OFFHOOK)) { // answer call
            String name = getNameFormNumber(incomingNumber);
            Log.d("M-PHONE", "=== incoming call, number:" + incomingNumber + ", name:" + name);
            sendCallCmd(name, incomingNumber, state);
        } else {
            // mOld = 0 && mNew = 2 (dial call)
            // mOld = 2 && mNew = 0
            Log.d("M-PHONE", "=== outgoing call, or offhook call, do nothing");
        }

    }

    private void sendCallCmd(String name, String incomingNumber, int state) {
        Projo contact = new DefaultProjo(EnumSet.allOf(PhoneColumn.class),ProjoType.DATA);
        contact.put(PhoneColumn.state, Integer.valueOf(state));
        contact.put(PhoneColumn.name, name);
        contact.put(PhoneColumn.phoneNumber, incomingNumber);
        Config mConfig = new Config("PHONE");
        ArrayList<Projo> mList = new ArrayList<Projo>(1);
        mList.add(contact);
        DefaultSyncManager.getDefault().request(mConfig, mList);
        Log.d("M-PHONE", "ListenPhone ], state : " + state + " ," + incomingNumber);
        // Only ringing blocks disconnection. Ring-ended (IDLE) and answered (OFFHOOK) both allow
        // it again, and state here always equals mNew.
        if (mNew == TelephonyManager.CALL_STATE_RINGING) {
            NotifyControlService.setInCallState(true);
            DefaultSyncManager.getDefault().sendCouldDisconnect(false);
            DefaultSyncManager.getDefault().setCounldDisconnect(false);
            Log.d("M-PHONE", "set can not disconnect");
        } else {
            NotifyControlService.setInCallState(false);
            DefaultSyncManager.getDefault().sendCouldDisconnect(true);
            DefaultSyncManager.getDefault().setCounldDisconnect(true);
            Log.d("M-PHONE", "set can disconnect");
        }
    }

    private String getNameFormNumber(String number) {
        Log.d("Sync1", "Contact: number is -" + number);
        String name = "";
        // The phone-filter path of the contacts provider matches the number. Only the first row's
        // display name is taken, and no match leaves the empty default.
        Uri personUri = Uri.parse("content://com.android.contacts/data/phones/filter/"
                + number);
        ContentResolver cr = mContext.getContentResolver();
        Cursor cursor = cr.query(personUri, projection, null, null, null);
        if (cursor.moveToFirst()) {
            name = cursor.getString(0);
        }
        cursor.close();
        return name;
    }

}
