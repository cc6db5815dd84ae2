/*
 * Runs the main screen for a bound watch and keeps a connect switch in step with Bluetooth and
 * sync-manager state. onResume leaves the screen if no address is locked. Otherwise it shows the
 * device name and, with Bluetooth on, either reflects an existing connection or starts connecting
 * behind a progress dialog. A receiver registered in onCreate and removed in onDestroy handles
 * three broadcasts. Sync state changes update the switch and close dialogs, a failed verification
 * forces rebinding, and adapter on/off either retries the connection or shows an enable-Bluetooth
 * tip. Feature buttons that need the watch are gated by connectCheck.
 */
package com.landevia.sync.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solvodor.indroidsync.DefaultSyncManager;
import cn.solvodor.indroidsync.photo.PhotoCategoryActivity;

import com.landevia.sync.R;
import com.landevia.sync.activation.SearchWatchActivity;
import com.landevia.sync.util.BindSuccessThread;
import com.landevia.sync.util.LogUtil;
import com.landevia.sync.util.ToastUtil;

public class PrimaryActivity extends BaseActivity implements View.OnClickListener {

    private TextView blNameText;
    private Context mContext;
    private BluetoothAdapter mBluetoothAdapter;
    private AlertDialog mBLCloseDialog;
    /**
     * Shown while a connect attempt runs. Its cancel listener re-syncs the switch icon whenever it
     * is cancelled.
     */
    private ProgressDialog mConnectPregress;
    /**
     * Shown after the user asks to enable Bluetooth. It is closed when the adapter reports
     * STATE_ON.
     */
    private ProgressDialog mBluetoothPregress;
    private DefaultSyncManager mSyncManager;
    private ImageView switchConnect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_primary);
        mContext = this;
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mSyncManager = DefaultSyncManager.getDefault();
        mConnectPregress = new ProgressDialog(mContext);
        // Dialog.cancel() also fires this listener, so both a back press and
        // cancelConnectProgress() redraw the switch from the real connection state.
        mConnectPregress.setOnCancelListener(mProgressCancelListener);
        mBluetoothPregress = new ProgressDialog(mContext);
        mBluetoothPregress.setCanceledOnTouchOutside(false);
        // Registered before the views exist. A broadcast is only delivered later on the main
        // thread, after initView has set switchConnect.
        registerReceiver();
        initView();
        // Given the application context rather than the activity.
        BindSuccessThread thd = new BindSuccessThread(mContext.getApplicationContext());
        thd.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without a locked address there is no watch to show or connect to, so the screen closes.
        if (!mSyncManager.hasLockedAddress()) {
            finish();
        } else {
            blNameText.setText(getRemoteDeviceName());
            // Clears a leftover Bluetooth-off tip before the state is re-evaluated.
            cancelBluetoothTip();
            // With Bluetooth off, only the switch is set off here. The tip appears only through a
            // STATE_OFF broadcast or a switch tap.
            if (BluetoothAdapter.STATE_ON == mBluetoothAdapter.getState()) {
                if (DefaultSyncManager.isConnect()) {
                    setConnectSwitch(true);
                } else {
                    setConnectSwitch(false);
                    // Each resume while disconnected starts a new connect attempt with its
                    // progress dialog.
                    showConnectProgress();
                    mSyncManager.connect();
                }
            } else {
                setConnectSwitch(false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mBluetoothReceiver);
        super.onDestroy();
    }

    private void initView() {
        blNameText = (TextView) findViewById(R.id.text_bl_name);
        switchConnect = (ImageView) findViewById(R.id.switch_connect);
        switchConnect.setOnClickListener(this);
        findViewById(R.id.primary_file_manage).setOnClickListener(this);
        findViewById(R.id.primary_sync).setOnClickListener(this);
        findViewById(R.id.primary_app_store).setOnClickListener(this);
        findViewById(R.id.primary_setting).setOnClickListener(this);
        findViewById(R.id.primary_search_watch).setOnClickListener(this);
        findViewById(R.id.primary_unbind).setOnClickListener(this);
    }

    /**
     * Shows the enable-Bluetooth tip and first drops any connection, setting the switch off. The
     * check skips this while the "turning on" progress is visible, so the tip never stacks over
     * it.
     */
    private void showBluetoothTip() {
        if (mBluetoothPregress == null || !mBluetoothPregress.isShowing()) {
            DefaultSyncManager.getDefault().disconnect();
            setConnectSwitch(false);
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(R.string.tip);
            builder.setMessage(R.string.primary_bl_not_open_tip);
            builder.setPositiveButton(R.string.open_bt, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showBluetoothProgress();
                    // The result arrives as an ACTION_STATE_CHANGED broadcast. On STATE_ON the
                    // receiver closes this progress and calls handleConnect.
                    BluetoothAdapter.getDefaultAdapter().enable();
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            mBLCloseDialog = builder.create();
            mBLCloseDialog.setCanceledOnTouchOutside(false);
            mBLCloseDialog.show();
        }
    }

    private void cancelBluetoothTip() {
        if (mBLCloseDialog != null && mBLCloseDialog.isShowing()) {
            mBLCloseDialog.cancel();
        }
    }

    private void showBluetoothProgress() {
        mBluetoothPregress.setTitle(R.string.wait_please);
        mBluetoothPregress.setMessage(getResources().getString(R.string.bluetooth_turning_on));
        mBluetoothPregress.show();
    }

    private void cancelBluetoothProgress() {
        if (mBluetoothPregress != null && mBluetoothPregress.isShowing()) {
            mBluetoothPregress.cancel();
        }
    }

    private void showConnectProgress() {
        mConnectPregress.setTitle(R.string.wait_please);
        mConnectPregress.setMessage(getResources().getString(R.string.connecting_watch));
        // Outside touches cannot dismiss it, so it ends by a connection broadcast, a verification
        // failure or a back press.
        mConnectPregress.setCanceledOnTouchOutside(false);
        mConnectPregress.show();
    }

    private void cancelConnectProgress() {
        if (mConnectPregress != null && mConnectPregress.isShowing()) {
            mConnectPregress.cancel();
        }
    }

    private String getRemoteDeviceName() {
        BluetoothDevice bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(
                DefaultSyncManager.getDefault().getLockedAddress());
        // Falls back to a generic label when no device object or no name is returned.
        return bluetoothDevice != null && bluetoothDevice.getName() != null ? bluetoothDevice.getName()
                : getString(R.string.smart_watch);
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction("receiver.action.STATE_CHANGE");
        intentFilter.addAction("receiver.action.ACTION_VERIFY_RESULT");
        registerReceiver(mBluetoothReceiver, intentFilter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.primary_file_manage:
            if (connectCheck()) {
                Intent intentFIM = new Intent(PrimaryActivity.this, PhotoCategoryActivity.class);
                startActivity(intentFIM);
            }
            break;
        case R.id.primary_sync:
            if (connectCheck()) {
                Intent intentSyncInfo = new Intent(PrimaryActivity.this, SyncInfoActivity.class);
                startActivity(intentSyncInfo);
            }
            break;
        case R.id.primary_app_store:
            ToastUtil.showShortToast(mContext, R.string.unfinished);
            break;
        case R.id.primary_setting:
            Intent intentSetting = new Intent(PrimaryActivity.this, SettingActivity.class);
            startActivity(intentSetting);
            break;
        case R.id.primary_search_watch:
            Intent intentSearch = new Intent(PrimaryActivity.this, SearchDeviceActivity.class);
            startActivity(intentSearch);
            break;
        case R.id.switch_connect:
            handleConnect();
            break;
        case R.id.primary_unbind:
             Intent intentUnbind = new Intent(PrimaryActivity.this, ClearBindActivity.class);
            startActivity(intentUnbind);
            break;
        default:
            break;
        }
    }

    /**
     * Returns the current connection flag and shows a "use after connect" toast when it is false.
     * File manager and sync screens open only on true.
     */
    private boolean connectCheck() {
        boolean flag = DefaultSyncManager.isConnect();
        if (!flag) {
            ToastUtil.showShortToast(mContext, R.string.use_after_connect);
        }
        return flag;
    }

    /**
     * Toggles the connection. With Bluetooth on, a live connection is closed, and otherwise a
     * connect attempt starts with progress. With Bluetooth off, the enable tip is shown instead.
     */
    private void handleConnect() {
        if (BluetoothAdapter.STATE_ON == mBluetoothAdapter.getState()) {
            if (DefaultSyncManager.isConnect()) {
                mSyncManager.disconnect();
            } else {
                showConnectProgress();
                mSyncManager.connect();
            }
        } else {
            showBluetoothTip();
        }
    }

    /**
     * Changes only the icon. The real state always comes from DefaultSyncManager.
     */
    private void setConnectSwitch(boolean connectState) {
        if (connectState) {
            switchConnect.setImageResource(R.drawable.btn_switch_connect);
        } else {
            switchConnect.setImageResource(R.drawable.btn_switch_unconnect);
        }
    }
    /**
     * For message 0, drops any connection and shows a connection-failure toast. Every path that
     * ends a connect attempt, whether success, disconnect or failed verification, removes pending
     * message 0, so it acts only if none of those arrives first.
     */
    Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            if(msg.what == 0){
                if (DefaultSyncManager.isConnect()) {
                    mSyncManager.disconnect();
                }
                ToastUtil.showShortToast(mContext, "连接失败，请检查手表是否被其他设备连接。");
            }
            super.handleMessage(msg);
        };
    };

    /**
     * The connected branch needs both the manager's own state and the broadcast's new state to be
     * STATE_CONNECTED. For example, stateNew CONNECTED while the manager already reports another
     * state only re-enables the switch.
     */
    private void handleStateChange(Intent intent) {
        int stateNew = intent.getExtras().getInt("extra_state");
        int stateOld = intent.getExtras().getInt("extra_state_old");
        LogUtil.d("=======stateNew:" + stateNew + ", stateOld:" +stateOld);
        if (DefaultSyncManager.getDefault().getState() == DefaultSyncManager.STATE_CONNECTED
                && stateNew == DefaultSyncManager.STATE_CONNECTED) {
            setConnectSwitch(true);

            LogUtil.d("connect ....");
            cancelConnectProgress();
            ToastUtil.showShortToast(mContext, R.string.connect_success);
            mHandler.removeMessages(0);
        } else if (stateNew == DefaultSyncManager.STATE_DISCONNECTED) {
            cancelBluetoothTip();
            cancelConnectProgress();
            setConnectSwitch(false);
            LogUtil.d("disconnect ....");
            mHandler.removeMessages(0);
        }

        // Runs after every state broadcast, whichever branch was taken.
        switchConnect.setClickable(true);
    }

    private DialogInterface.OnCancelListener mProgressCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            if (DefaultSyncManager.isConnect()) {
                setConnectSwitch(true);
            } else {
                setConnectSwitch(false);
            }
        }
    };

    /**
     * Cannot be dismissed without OK. OK opens SearchWatchActivity and finishes this screen,
     * because the bound watch failed verification.
     */
    private void showReBindDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.tip);
        builder.setMessage(R.string.bind_info_change_message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(mContext, SearchWatchActivity.class);
                startActivity(intent);
                finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private final BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.d("******mBluetoothReceiver receive: " + action);
            if ("receiver.action.STATE_CHANGE".equals(action)) {
                handleStateChange(intent);
            } else if ("receiver.action.ACTION_VERIFY_RESULT".equals(action)) {
                // A missing "res" extra defaults to false and is handled as a failed verification.
                boolean res = intent.getBooleanExtra("res", false);
                if (!res) {
                    setConnectSwitch(false);
                    cancelConnectProgress();
                    showReBindDialog();
                    mHandler.removeMessages(0);
                }
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing state yields ERROR, which matches no case and is ignored.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                case BluetoothAdapter.STATE_ON:
                    cancelBluetoothTip();
                    cancelBluetoothProgress();
                    // Once the adapter is on, handleConnect starts connecting. If a connection
                    // already exists, it disconnects it instead.
                    handleConnect();
                    break;
                case BluetoothAdapter.STATE_OFF:
                    showBluetoothTip();
                    break;
                default:
                    break;
                }
            }
        }
    };
}
