/*
 * Yes/no preference that forgets the locked Bluetooth peer. Each constructor calls init, which
 * puts the locked device's name into the dialog message when the stored address is a valid
 * Bluetooth address; otherwise the layout's default message stays. Confirming with the positive
 * button clears the locked address, disconnects the manager and disables this preference.
 */
package cn.solvodor.indroidsync;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.util.Log;

import com.landevia.sync.R;

public class ClearSettingsDialogPreference extends SyncYesNoPreference {
    private static final String TAG = "ClearSettingsDialogPreference";

    public ClearSettingsDialogPreference(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ClearSettingsDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public ClearSettingsDialogPreference(Context context) {
        super(context);
        init();
    }

    private void init() {
        DefaultSyncManager manager = DefaultSyncManager.getDefault();
        String address = manager.getLockedAddress();
        
        // checkBluetoothAddress rejects null, empty and malformed strings, so getRemoteDevice is
        // only reached with a well-formed address.
        if (BluetoothAdapter.checkBluetoothAddress(address)) {
            final BluetoothAdapter adapter = BluetoothAdapter
                    .getDefaultAdapter();
            BluetoothDevice device = adapter.getRemoteDevice(address);
            String dialogMessage = String.format(
                    getContext().getString(R.string.clear_message),
                    device.getName());
            setDialogMessage(dialogMessage);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The base class handles the click first; the clearing below runs only for the positive
        // button.
        super.onClick(dialog, which);

        if (which == DialogInterface.BUTTON_POSITIVE) {
            Log.d(TAG, "clear settings");

            DefaultSyncManager manager = DefaultSyncManager.getDefault();

            // An empty string fails init's address check, so a newly built preference keeps its
            // default message.
            manager.setLockedAddress("");
            manager.disconnect();
            
            // Disabled because there is no locked address left to clear.
            setEnabled(false);
        }
    }
}
