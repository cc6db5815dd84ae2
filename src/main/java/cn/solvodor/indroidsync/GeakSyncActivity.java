/*
 * Screen that lists bonded Bluetooth devices and lets the user pick a device to lock onto.
 * onCreate gets the default adapter and the sync manager. It wires a search button that opens the
 * device list for a result, and a send button that streams a fixed file through the manager's
 * SYSTEM channel. It then shows the bonded devices through HistoryAdapter. onActivityResult stores
 * the chosen address as the locked address and drops any current connection.
 */
package cn.solvodor.indroidsync;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.landevia.sync.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Set;

public class GeakSyncActivity extends Activity {
    private BluetoothAdapter mAdapter;
    private LinearLayout mWatchListContainer;
    private LinearLayout mWatchSearchButtonContainer;
    private Button mWatchSearchButton;
    private ListView mHistoryList;
    private WatchStateManager mWatchStateManager;

    private static final int REQUEST_CONNECT_DEVICE = 1;

    /**
     * Builds one WatchHistory per bonded device, in the set's iteration order, or an empty list
     * when none are bonded; it uses mAdapter, so onCreate must have set it.
     */
    ArrayList<WatchHistory> getWatchHistory() {
        Set<BluetoothDevice> device = mAdapter.getBondedDevices();
        ArrayList<WatchHistory> watchHistory = new ArrayList<WatchHistory>();
        
        for (BluetoothDevice d : device) {
            WatchHistory history = new WatchHistory();
            history.name = d.getName();
            history.address = d.getAddress();
            watchHistory.add(history);

            Log.d("sync", "name-" + history.name + " class-"
                    + d.getBluetoothClass());
        }

        return watchHistory;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sync);

        mAdapter = BluetoothAdapter.getDefaultAdapter();
        // mManager is declared at the end of the class and assigned here, before any listener or
        // onActivityResult can use it.
        mManager = DefaultSyncManager.getDefault();

        mWatchListContainer = (LinearLayout) findViewById(R.id.watch_list_container);
        mWatchSearchButtonContainer = (LinearLayout) findViewById(R.id.watch_search_container);
        mWatchSearchButton = (Button) findViewById(R.id.watch_search_button);
        mHistoryList = (ListView) findViewById(R.id.history_list);
        mWatchStateManager = new WatchStateManager();

        mWatchSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent serverIntent = new Intent(GeakSyncActivity.this,
                        DeviceListActivity.class);
                // The chosen address comes back through onActivityResult under
                // REQUEST_CONNECT_DEVICE.
                startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
                Toast.makeText(GeakSyncActivity.this, "Search Watch",
                        Toast.LENGTH_LONG).show();
            }
        });

        Button test = (Button) findViewById(R.id.send_file_button);
        test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = new File("/sdcard/recfm_2013_02_23_13_09_23.3gpp");
                try {
                    FileInputStream fis = new FileInputStream(file);
                    // The stream is passed to the manager with the name and length and is not
                    // closed in this method.
                    mManager.sendFile("SYSTEM", file.getName(),
                            (int) file.length(), fis);
                } catch (FileNotFoundException e) {
                    Toast.makeText(GeakSyncActivity.this, e.toString(),
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        ArrayList<WatchHistory> history = getWatchHistory();

        // The list container is shown and the search container hidden whether or not any device is
        // bonded.
        mWatchListContainer.setVisibility(View.VISIBLE);
        mWatchSearchButtonContainer.setVisibility(View.GONE);

        // With no bonded devices no adapter is set, so the list stays empty.
        if (history != null && history.size() > 0) {
            HistoryAdapter adapter = new HistoryAdapter(this, history,
                    mWatchStateManager);
            mHistoryList.setAdapter(adapter);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE: {
                // No result data when the device search was cancelled
                if (data == null) {
                    break;
                }
                // The address arrives in the EXTRA_DEVICE_ADDRESS extra of the returned intent.
                String address = data.getExtras().getString(
                        DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                mManager.setLockedAddress(address);
                
                // Disconnects only when a connection exists; isConnect is static, while disconnect
                // is called on the instance.
                if (DefaultSyncManager.isConnect()) {
                    mManager.disconnect();
                }
            }
        }
    }

    private DefaultSyncManager mManager;
}
