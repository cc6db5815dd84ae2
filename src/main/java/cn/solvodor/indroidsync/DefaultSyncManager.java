/*
 * Runs the sync framework's link to the peer through one process-wide instance made by init.
 * connect opens the transport on a worker thread, sends the bond request and arms a timeout. The
 * peer's ADDRESS_RESPONSE, routed through SystemTransaction to onBondResponse, either locks the
 * address and marks the link connected or tears it down. Outgoing calls wrap their Projos in a
 * frame whose control record names the target module, adding keys for channels, file chunks and
 * remote calls. onRetrive inspects those same keys, in the order reply, file, channel, to route
 * each incoming frame; anything else becomes a module Transaction. mModules is guarded by this,
 * mChannels and mCalls by their own locks.
 */
package cn.solvodor.indroidsync;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import cn.solvodor.indroidsync.data.CmdProjo;
import cn.solvodor.indroidsync.data.DefaultProjo;
import cn.solvodor.indroidsync.data.Projo;
import cn.solvodor.indroidsync.data.ProjoList;
import cn.solvodor.indroidsync.data.ProjoType;
import cn.solvodor.indroidsync.data.SystemCmds;
import cn.solvodor.indroidsync.transport.BluetoothChannelManager;
import cn.solvodor.indroidsync.transport.TransportManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.UUID;
import java.util.concurrent.Future;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The sync framework's centre: the registered modules, the link to the watch and its state
 * (10 off, 11 connecting, 12 connected, broadcast as receiver.action.STATE_CHANGE), requests,
 * channels, files and remote calls. Everything the peer sends reaches its module on the main
 * thread.
 */
public class DefaultSyncManager {
	private static final String TAG = "DefaultSyncManager";

	public static final String RECEIVER_ACTION_STATE_CHANGE = "receiver.action.STATE_CHANGE";
	public static final String EXTRA_STATE_OLD = "extra_state_old";
	public static final int STATE_DISCONNECTED = 10;
	public static final int STATE_CONNECTING = 11;
	public static final int STATE_CONNECTED = 12;

	/** Control keys of the frames that are not plain module batches. */
	public static final String KEY_CHANNEL = "channel";
	public static final String KEY_FILE = "file";
	public static final String KEY_LENGTH = "length";
	public static final String KEY_END = "end";
	public static final String KEY_DATA = "data";
	public static final String KEY_SERVICE = "service";
	public static final String KEY_METHOD = "method";
	public static final String KEY_CALL = "call";
	public static final String KEY_REPLY = "reply";
	public static final String KEY_ARG = "arg";

	private static final String PREF_FILE = "sync_manager";
	private static final String PREF_LOCKED_ADDRESS = "locked_address";
	/**
	 * How long mBondTimeout waits after the bond request before dropping a link still in
	 * STATE_CONNECTING.
	 */
	private static final long BOND_TIMEOUT_MS = 15000;
	/**
	 * Bounds both the wait for a frame to be written and the wait for a callRemote reply.
	 */
	private static final long REMOTE_TIMEOUT_MS = 10000;
	/**
	 * 16384 bytes per file frame: a 40000-byte file goes out as 16384, 16384 and 7232 bytes, then
	 * an empty end frame.
	 */
	private static final int FILE_CHUNK = 16 * 1024;

	private static DefaultSyncManager sDefault;

	public interface OnFileChannelCallBack {
		void onSendComplete(String name, boolean success);

		void onRetriveComplete(String path, boolean success);
	}

	public interface OnChannelCallBack {
		void onCreateComplete(boolean success);

		void onRetrive(ProjoList datas);

		void onDestory();
	}

	private final Context mContext;
	private final Handler mHandler;
	private final LinkedHashMap<String, Module> mModules = new LinkedHashMap<String, Module>();
	private final HashMap<String, OnChannelCallBack> mChannels = new HashMap<String, OnChannelCallBack>();
	/**
	 * Pending callRemote ids mapped to their one-slot reply queues; always accessed under
	 * synchronized (mCalls).
	 */
	private final HashMap<Integer, ArrayBlockingQueue<String>> mCalls = new HashMap<Integer, ArrayBlockingQueue<String>>();
	/**
	 * Call ids start at 1 and rise by one per callRemote, so ids are distinct within the process.
	 */
	private final AtomicInteger mNextCall = new AtomicInteger(1);
	private volatile int mState = STATE_DISCONNECTED;
	private volatile String mConnectingAddress;
	private volatile int mRemoteSyncVersion;
	/**
	 * This flag and mRemoteCouldDisconnect are read only by holdOnConnTemporary, which logs them.
	 */
	private volatile boolean mCouldDisconnect;
	private volatile boolean mRemoteCouldDisconnect;

	private DefaultSyncManager(Context context) {
		// The singleton keeps the application context, so it never holds on to an Activity.
		mContext = context.getApplicationContext();
		// Bond timeouts, module notifications and every callback posted here run on the main
		// thread.
		mHandler = new Handler(Looper.getMainLooper());
	}

	/** Makes the manager of this process (a link of an earlier one is closed). */
	public static synchronized DefaultSyncManager init(Context context) {
		TransportManager.getDefault().close();
		// getDefault returns null until init has run; a second init replaces the instance.
		sDefault = new DefaultSyncManager(context);
		return sDefault;
	}

	public static DefaultSyncManager getDefault() {
		return sDefault;
	}

	public static boolean isConnect() {
		return sDefault != null && sDefault.mState == STATE_CONNECTED;
	}

	public int getState() {
		return mState;
	}

	// ---------------------------------------------------------------- modules

	public synchronized boolean registModule(Module module) {
		// A null module or an already-used name is rejected and the first registration wins;
		// onCreate runs only for accepted modules, while the lock is held.
		if (module == null || mModules.containsKey(module.getName())) {
			return false;
		}
		mModules.put(module.getName(), module);
		module.onCreate(mContext);
		return true;
	}

	public synchronized Module getModule(String name) {
		return mModules.get(name);
	}

	/**
	 * Copies under the lock so callers can iterate without it, and a module registered during a
	 * callback cannot disturb the loop.
	 */
	private synchronized ArrayList<Module> modules() {
		return new ArrayList<Module>(mModules.values());
	}

	public boolean isFeatureEnabled(String feature) {
		return SyncSettings.isSync(mContext, feature);
	}

	public void featureStateChange(String feature, boolean on) {
		for (Module m : modules()) {
			m.onFeatureStateChange(feature, on);
		}
	}

	public void notifyModeChanged(int mode) {
		Log.i(TAG, "mode changed to " + mode);
	}

	// ---------------------------------------------------------------- locked watch

	private SharedPreferences prefs() {
		return mContext.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
	}

	public String getLockedAddress() {
		// An empty string means no watch is locked; hasLockedAddress tests exactly that.
		return prefs().getString(PREF_LOCKED_ADDRESS, "");
	}

	public boolean hasLockedAddress() {
		return getLockedAddress().length() > 0;
	}

	public void setLockedAddress(String address) {
		// A null address is stored as an empty string, which clears the lock; commit writes
		// synchronously.
		prefs().edit().putString(PREF_LOCKED_ADDRESS, address == null ? "" : address)
				.commit();
	}

	/**
	 * With notifyRemote, first tells the watch (REMOTE_UNBIND) and waits until that is written.
	 * Blocks: call it off the main thread.
	 */
	public void setLockedAddress(String address, boolean notifyRemote) {
		BluetoothChannelManager bcm = getChannelManager();
		// Without a link, only the stored address changes and the watch is not told.
		if (notifyRemote && isConnect() && bcm != null) {
			ArrayList<Projo> datas = new ArrayList<Projo>();
			datas.add(new CmdProjo(SystemCmds.REMOTE_UNBIND));
			// The outcome of the wait is ignored: the address is stored even if the unbind was not
			// written within 10 s.
			waitFor(bcm.write(frame(new Config(SystemModule.NAME), datas), false),
					REMOTE_TIMEOUT_MS);
		}
		setLockedAddress(address);
	}

	public int getRemoteSyncVersion() {
		return mRemoteSyncVersion;
	}

	public void setRemoteSyncVersion(int version) {
		mRemoteSyncVersion = version;
	}

	// ---------------------------------------------------------------- the link

	public BluetoothChannelManager getChannelManager() {
		return TransportManager.getDefault().getCurrent();
	}

	/**
	 * Connects to the locked watch.
	 */
	public void connect() {
		if (hasLockedAddress()) {
			connect(getLockedAddress());
		}
	}

	/**
	 * Opens the link to the watch at btAddress off the main thread and sends the bond request;
	 * the watch's answer decides between connected (and locked) and disconnected.
	 */
	public void connect(final String btAddress) {
		synchronized (this) {
			// The check and the switch to connecting share one lock, so of two concurrent connects
			// only one proceeds; the other returns.
			if (mState != STATE_DISCONNECTED) {
				Log.w(TAG, "connect ignored in state " + mState);
				return;
			}
			// Kept so onBondResponse knows which address to lock once the watch accepts.
			mConnectingAddress = btAddress;
			setState(STATE_CONNECTING);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// open may block, which is why this runs on its own thread; a null result drops
				// the state back to disconnected.
				BluetoothChannelManager bcm = TransportManager.getDefault().open(btAddress);
				if (bcm == null) {
					disconnect();
					return;
				}
				Enviroment.getDefault().sendBondRequest(bcm);
				// The timeout is armed only after the request has been sent.
				mHandler.postDelayed(mBondTimeout, BOND_TIMEOUT_MS);
			}
		}, "bt-connect").start();
	}

	private final Runnable mBondTimeout = new Runnable() {
		@Override
		public void run() {
			// Checking the state makes a timer that fires after the link has come up or gone down
			// do nothing.
			if (mState == STATE_CONNECTING) {
				Log.w(TAG, "no bond response from the watch");
				disconnect();
			}
		}
	};

	/**
	 * The watch's ADDRESS_RESPONSE: a passing one locks its address and brings the link up.
	 */
	void onBondResponse(boolean pass) {
		// Responses outside connecting, such as one arriving after the timeout, are ignored.
		if (mState != STATE_CONNECTING) {
			return;
		}
		mHandler.removeCallbacks(mBondTimeout);
		if (pass) {
			// The address is locked before the state broadcast goes out, so receivers of that
			// broadcast already read the new address.
			setLockedAddress(mConnectingAddress);
			setState(STATE_CONNECTED);
		} else {
			disconnect();
		}
	}

	public void disconnect() {
		mHandler.removeCallbacks(mBondTimeout);
		TransportManager.getDefault().close();
		// Each pending callRemote is woken at once with an empty string instead of waiting out its
		// full timeout.
		synchronized (mCalls) {
			for (ArrayBlockingQueue<String> q : mCalls.values()) {
				q.offer("");
			}
			mCalls.clear();
		}
		setState(STATE_DISCONNECTED);
	}

	/**
	 * Compares and sets under the lock; an unchanged state sends no broadcast and no module
	 * notification.
	 */
	private void setState(final int state) {
		final int old;
		synchronized (this) {
			old = mState;
			if (old == state) {
				return;
			}
			mState = state;
		}
		Log.i(TAG, "state " + old + " -> " + state);
		Intent intent = new Intent(RECEIVER_ACTION_STATE_CHANGE);
		intent.putExtra(Utils.EXTRA_STATE, state);
		intent.putExtra(EXTRA_STATE_OLD, old);
		mContext.sendBroadcast(intent);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				for (Module m : modules()) {
					// Modules receive only a boolean, so connecting and disconnected both reach
					// them as false.
					m.onConnectivityStateChange(state == STATE_CONNECTED);
				}
			}
		});
	}

	/** Local flag: the phone may let an idle link drop. */
	public void setCounldDisconnect(boolean could) {
		mCouldDisconnect = could;
	}

	/** Tells the watch whether it may drop the link (SET_DISCONNECT). */
	public void sendCouldDisconnect(boolean could) {
		Projo p = new CmdProjo(SystemCmds.SET_DISCONNECT);
		p.put(SystemCmds.COL_DISCONNECT, could);
		ArrayList<Projo> datas = new ArrayList<Projo>();
		datas.add(p);
		request(new Config(SystemModule.NAME), datas);
	}

	void setRemoteCouldDisconnect(boolean could) {
		mRemoteCouldDisconnect = could;
	}

	/** Keeps the link for a grace period although it may be dropped. */
	public void holdOnConnTemporary(String module) {
		Log.d(TAG, module + " holds the link on, could disconnect: " + mCouldDisconnect
				+ "/" + mRemoteCouldDisconnect);
	}

	// ---------------------------------------------------------------- sending

	private static ProjoList frame(Config config, ArrayList<Projo> datas) {
		// Every frame has the same shape: the control record from config, then the data list.
		ProjoList list = new ProjoList();
		list.put(ProjoList.ProjoListColumn.control, config.getControl());
		list.put(ProjoList.ProjoListColumn.datas, datas);
		return list;
	}

	/** A frame to the peer's module carrying one value; the caller adds its control keys. */
	private static ProjoList valueFrame(String module, String key, Object value) {
		Projo data = new DefaultProjo<Column>(null, ProjoType.DATA);
		data.put(key, value);
		ArrayList<Projo> datas = new ArrayList<Projo>();
		datas.add(data);
		return frame(new Config(module), datas);
	}

	private static Projo control(ProjoList list) {
		return (Projo) list.get(ProjoList.ProjoListColumn.control);
	}

	/**
	 * Timeout, interruption and a failed write all count as false; a null result does too, since
	 * its unboxing throws inside the try.
	 */
	private static boolean waitFor(Future<Boolean> written, long timeoutMs) {
		try {
			return written.get(timeoutMs, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Sends datas to the peer's module named by config. Returns 0 when queued, -1 when there is
	 * no link; config.mCallback comes back with arg1 0 once written, non-zero otherwise.
	 */
	public int request(Config config, ArrayList<Projo> datas) {
		BluetoothChannelManager bcm = getChannelManager();
		final Message callback = config.mCallback;
		// Without a link the callback is sent at once on the caller's thread with arg1 -1.
		if (!isConnect() || bcm == null) {
			if (callback != null) {
				callback.arg1 = -1;
				callback.sendToTarget();
			}
			return -1;
		}
		// Writing returns a Future; the callback waits for it on a separate thread so request
		// itself never blocks.
		final Future<Boolean> written = bcm.write(frame(config, datas), false);
		if (callback != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// arg1 is 0 if the frame was written within 10 s, otherwise -1.
					callback.arg1 = waitFor(written, REMOTE_TIMEOUT_MS) ? 0 : -1;
					callback.sendToTarget();
				}
			}, "sync-callback").start();
		}
		return 0;
	}

	private static String channelKey(String module, UUID uuid) {
		// The key is the module and UUID joined by a slash, so the same UUID under two modules
		// names two channels.
		return module + "/" + uuid;
	}

	public void createChannel(String module, UUID uuid, final OnChannelCallBack callback) {
		synchronized (mChannels) {
			// A second create with the same module and UUID replaces the earlier callback;
			// onCreateComplete reports whether the link was up at the moment of this call.
			mChannels.put(channelKey(module, uuid), callback);
		}
		final boolean up = isConnect();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onCreateComplete(up);
			}
		});
	}

	/** Sends on a channel; frames are dropped rather than queued while the link is busy. */
	public void requestChannel(Config config, ArrayList<Projo> datas, UUID uuid) {
		BluetoothChannelManager bcm = getChannelManager();
		if (!isConnect() || bcm == null) {
			return;
		}
		ProjoList list = frame(config, datas);
		// The UUID travels in the control record; the receiving side looks up its channel callback
		// by the module and this UUID.
		control(list).put(KEY_CHANNEL, uuid.toString());
		bcm.send(list, true);
	}

	public void destoryChannel(String module, UUID uuid) {
		final OnChannelCallBack callback;
		synchronized (mChannels) {
			// onDestory is posted only if a callback was registered under this key.
			callback = mChannels.remove(channelKey(module, uuid));
		}
		if (callback != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					callback.onDestory();
				}
			});
		}
	}

	/**
	 * Streams length bytes of in to the peer's module off the main thread, then calls the module's
	 * OnFileChannelCallBack.onSendComplete(name, ok).
	 */
	public void sendFile(final String module, final String name, final int length,
			final InputStream in) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = sendFileNow(module, name, length, in);
				Log.i(TAG, "file " + name + " to " + module + " sent: " + ok);
				fileDone(module, name, false, ok);
			}
		}, "sync-file").start();
	}

	private boolean sendFileNow(String module, String name, int length, InputStream in) {
		try {
			BluetoothChannelManager bcm = getChannelManager();
			if (!isConnect() || bcm == null) {
				return false;
			}
			int sent = 0;
			byte[] buffer = new byte[FILE_CHUNK];
			while (true) {
				// Asks only for the bytes still owed: after 40000 of 40000 the request is for 0
				// bytes, read returns 0, and that frame becomes the end frame.
				int n = in.read(buffer, 0, Math.min(FILE_CHUNK, Math.max(length - sent, 0)));
				// An early end of stream (-1) also yields an end frame, and the result is then
				// false because sent is below length.
				boolean end = n <= 0;
				byte[] chunk = new byte[Math.max(n, 0)];
				// Copied because the buffer is reused for the next read.
				System.arraycopy(buffer, 0, chunk, 0, chunk.length);
				ProjoList list = valueFrame(module, KEY_DATA, chunk);
				Projo control = control(list);
				control.put(KEY_FILE, name);
				// Every chunk carries name, length and end, so the receiver needs no separate
				// header frame.
				control.put(KEY_LENGTH, length);
				control.put(KEY_END, end);
				// Each chunk waits until it is written before the next is read; a failed write
				// stops the transfer without an end frame.
				if (!waitFor(bcm.write(list, false), REMOTE_TIMEOUT_MS)) {
					return false;
				}
				if (end) {
					return sent == length;
				}
				sent += n;
			}
		} catch (IOException e) {
			Log.w(TAG, "reading " + name + " failed: " + e);
			return false;
		} finally {
			try {
				// The stream is closed on every path, including when there was no link.
				in.close();
			} catch (IOException e) {
				// nothing more to read
			}
		}
	}

	/** Tells the module's OnFileChannelCallBack, on the main thread, that a file was sent or received. */
	private void fileDone(final String module, final String name, final boolean received,
			final boolean ok) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The module and its callback are looked up when the post runs; if either is
				// missing, nothing is reported.
				Module m = getModule(module);
				OnFileChannelCallBack cb = m == null ? null : m.getFileChannelCallBack();
				if (cb != null && received) {
					cb.onRetriveComplete(name, ok);
				} else if (cb != null) {
					cb.onSendComplete(name, ok);
				}
			}
		});
	}

	/**
	 * Calls method of the peer's service in the peer's module and blocks for its reply; null when
	 * there is no link or no answer in time.
	 */
	public String callRemote(String module, String service, String method, String arg) {
		BluetoothChannelManager bcm = getChannelManager();
		if (!isConnect() || bcm == null) {
			return null;
		}
		int id = mNextCall.getAndIncrement();
		ArrayBlockingQueue<String> reply = new ArrayBlockingQueue<String>(1);
		synchronized (mCalls) {
			// Registered before sending, so a reply that arrives quickly still finds its queue.
			mCalls.put(id, reply);
		}
		ProjoList list = valueFrame(module, KEY_ARG, arg);
		Projo control = control(list);
		control.put(KEY_SERVICE, service);
		control.put(KEY_METHOD, method);
		// The peer answers with this id under KEY_REPLY, which onRetrive uses to find the queue.
		control.put(KEY_CALL, id);
		try {
			bcm.send(list, false);
			String result = reply.poll(REMOTE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
			// Null on timeout; an empty string offered by disconnect is turned into null when the
			// link is no longer connected.
			return result == null || !isConnect() ? null : result;
		} catch (InterruptedException e) {
			return null;
		} finally {
			synchronized (mCalls) {
				// Removed on every path, so a reply arriving later finds no queue and is dropped.
				mCalls.remove(id);
			}
		}
	}

	// ---------------------------------------------------------------- receiving

	/**
	 * Transport hook: a frame from the peer, on the reader thread.
	 */
	@SuppressWarnings("unchecked")
	public void onRetrive(BluetoothChannelManager bcm, final ProjoList list) {
		// Frames are routed by control key in a fixed order: reply, then file, then channel, and
		// otherwise the module's Transaction.
		final Projo control = control(list);
		final ArrayList<Projo> datas = (ArrayList<Projo>) list
				.get(ProjoList.ProjoListColumn.datas);
		final String module = control == null ? null : (String) control.get(Config.KEY_MODULE);
		// A frame without a control record also ends up here, because module is then null.
		if (module == null) {
			Log.w(TAG, "frame without module dropped");
			return;
		}
		if (control.get(KEY_REPLY) != null) {
			ArrayBlockingQueue<String> reply;
			synchronized (mCalls) {
				reply = mCalls.get(control.get(KEY_REPLY));
			}
			if (reply != null) {
				// The reply value is the first data Projo's KEY_ARG; a missing value becomes an
				// empty string.
				String result = datas == null || datas.isEmpty() ? null : (String) datas
						.get(0).get(KEY_ARG);
				// offer does not block; the queue holds one value, so a second reply for the same
				// id is discarded.
				reply.offer(result == null ? "" : result);
			}
		} else if (control.get(KEY_FILE) != null) {
			// Chunks are written on the reader thread, so they reach the file in the order they
			// arrive.
			receiveFile(module, control, datas);
		} else if (control.get(KEY_CHANNEL) != null) {
			final OnChannelCallBack cb;
			synchronized (mChannels) {
				cb = mChannels.get(channelKey(module,
						UUID.fromString((String) control.get(KEY_CHANNEL))));
			}
			if (cb != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The whole frame is handed over, control record included.
						cb.onRetrive(list);
					}
				});
			}
		} else {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Module m = getModule(module);
					if (m == null) {
						Log.w(TAG, "no module " + module);
						return;
					}
					// A fresh Transaction handles each batch; a null one drops the batch, and
					// mContext is set before onStart runs.
					Transaction t = m.createTransaction();
					if (t != null) {
						t.mContext = mContext;
						t.onStart(datas);
					}
				}
			});
		}
	}

	/** Where a file from the watch is written: the module's folder under the app's files. */
	public File getRetriveFile(String module, String name) {
		// Resolves to <files dir>/<module>/<name>; the folder is created by receiveFile.
		return new File(new File(mContext.getFilesDir(), module), name);
	}

	/** Bytes received so far of each file on its way from the peer. */
	private final HashMap<String, Integer> mPartial = new HashMap<String, Integer>();

	private void receiveFile(String module, Projo control, ArrayList<Projo> datas) {
		File file = getRetriveFile(module, (String) control.get(KEY_FILE));
		String path = file.getPath();
		// The count is taken out for every chunk and put back unless the chunk ends the file; no
		// entry means a new file.
		Integer got = mPartial.remove(path);
		try {
			file.getParentFile().mkdirs();
			// Appends only when earlier chunks of this file have arrived, so the first chunk
			// truncates any old file.
			FileOutputStream out = new FileOutputStream(file, got != null);
			byte[] chunk = (byte[]) datas.get(0).get(KEY_DATA);
			out.write(chunk);
			out.close();
			got = (got == null ? 0 : got) + chunk.length;
		} catch (IOException e) {
			Log.w(TAG, "writing " + file + " failed: " + e);
			got = -1;
		}
		if (!Boolean.TRUE.equals(control.get(KEY_END))) {
			mPartial.put(path, got);
			return;
		}
		// Succeeds when the total matches the declared length, e.g. 16384 + 16384 + 7232 + 0 =
		// 40000; the callback gets the full path, not the name.
		fileDone(module, path, true, got.equals(control.get(KEY_LENGTH)));
	}

	/**
	 * Transport hook: the connection broke.
	 */
	public void onLinkBroken(BluetoothChannelManager bcm) {
		// A break on a link that is no longer the current one is ignored.
		if (bcm == getChannelManager()) {
			disconnect();
		}
	}
}
