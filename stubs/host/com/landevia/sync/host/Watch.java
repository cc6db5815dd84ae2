/*
 * Stand-in for the watch, a device: it sits on Robolectric's one RFCOMM socket pair, reads the
 * phone's frames with the app's own classes and answers as a watch would (the bond handshake,
 * remote-service calls from its own state, files kept). It keeps what it received for a run to
 * read, and sends the phone whatever message a run starts a job from.
 */
package com.landevia.sync.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import cn.solvodor.indroidsync.Column;
import cn.solvodor.indroidsync.Config;
import cn.solvodor.indroidsync.DefaultSyncManager;
import cn.solvodor.indroidsync.data.CmdProjo;
import cn.solvodor.indroidsync.data.DefaultProjo;
import cn.solvodor.indroidsync.data.Projo;
import cn.solvodor.indroidsync.data.ProjoList;
import cn.solvodor.indroidsync.data.ProjoType;
import cn.solvodor.indroidsync.data.SystemCmds;
import cn.solvodor.indroidsync.transport.BluetoothChannel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

public class Watch {
	public static final String ADDRESS = "00:1A:7D:DA:71:13";
	public static final String NAME = "Landevia Watch";
	public static final String SN = "LW2013000001";

	private static Watch sWatch;

	private final BluetoothDevice mDevice;
	private final ExecutorService mWriter = Executors.newSingleThreadExecutor();
	private final List<ProjoList> mFrames = Collections.synchronizedList(new ArrayList<ProjoList>());
	private final List<ProjoList> mChannelFrames = Collections.synchronizedList(new ArrayList<ProjoList>());
	private final Map<String, ByteArrayOutputStream> mFiles = new HashMap<String, ByteArrayOutputStream>();
	private final Map<String, byte[]> mDoneFiles = Collections.synchronizedMap(new HashMap<String, byte[]>());
	private final Map<String, String> mAnswers = Collections.synchronizedMap(new HashMap<String, String>());
	private volatile OutputStream mOut;
	private volatile boolean mRefuseBond;
	private volatile int mVersion = 5;
	private volatile boolean mBound = true;
	private volatile String mPhoneNumber;
	private BluetoothSocket mSocket;

	private Watch(BluetoothDevice device) {
		mDevice = device;
		mAnswers.put("currentVersion", "1.0.5");
		mAnswers.put("nickname", "");
		mAnswers.put("birthday", "-1");
	}

	/**
	 * Bluetooth on, the Bluetooth permissions granted, the watch bonded and in reach on the socket
	 * pair. Returns the watch of this run.
	 */
	public static synchronized Watch install(Application app) {
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
				Manifest.permission.BLUETOOTH_SCAN);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		shadowOf(adapter).setAddress("00:11:22:33:44:55");
		BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
		shadowOf(device).setName(NAME);
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		HashSet<BluetoothDevice> bonded = new HashSet<BluetoothDevice>();
		bonded.add(device);
		shadowOf(adapter).setBondedDevices(bonded);
		sWatch = new Watch(device);
		sWatch.attach();
		return sWatch;
	}

	public static Watch get() {
		return sWatch;
	}

	/**
	 * Takes a fresh socket pair (the host keeps one socket, and a closed one cannot connect again).
	 * The watch does it itself as soon as a link ends, whichever side ends it.
	 */
	private synchronized void attach() {
		ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", null);
		BluetoothSocket socket;
		try {
			socket = mDevice.createRfcommSocketToServiceRecord(BluetoothChannel.W_CUSTOM_UUID);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		mSocket = socket;
		final InputStream in = shadowOf(socket).getOutputStreamSink();
		mOut = shadowOf(socket).getInputStreamFeeder();
		Thread reader = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					ProjoList frame;
					try {
						frame = BluetoothChannel.readFrame(in);
					} catch (IOException e) {
						// the link ended; onClosed or breakLink has taken the next one
						return;
					}
					onFrame(frame);
				}
			}
		}, "watch-reader");
		reader.setDaemon(true);
		reader.start();
	}

	/** The phone closed socket (WatchSocket): when it is the current link's, be in reach again. */
	synchronized void onClosed(BluetoothSocket socket) {
		if (socket == mSocket) {
			attach();
		}
	}

	/** The watch answers the next bond requests as bound to another phone (col_pass false). */
	public void refuseBond(boolean refuse) {
		mRefuseBond = refuse;
	}

	/** The sync version it gives in its bond answer. */
	public void setVersion(int version) {
		mVersion = version;
	}

	/** What its remote services answer for key (currentVersion, nickname, birthday). */
	public void setAnswer(String key, String value) {
		mAnswers.put(key, value);
	}

	/** False once the phone told it to unbind (REMOTE_UNBIND). */
	public boolean isBound() {
		return mBound;
	}

	/** The phone number the last bond request gave. */
	public String getPhoneNumber() {
		return mPhoneNumber;
	}

	@SuppressWarnings("unchecked")
	private void onFrame(ProjoList frame) {
		Projo control = (Projo) frame.get(ProjoList.ProjoListColumn.control);
		ArrayList<Projo> datas = (ArrayList<Projo>) frame.get(ProjoList.ProjoListColumn.datas);
		String module = (String) control.get(Config.KEY_MODULE);
		if (control.get(DefaultSyncManager.KEY_CALL) != null) {
			String key = (String) datas.get(0).get(DefaultSyncManager.KEY_ARG);
			String answer = mAnswers.get(key);
			Projo reply = new DefaultProjo<Column>(null, ProjoType.DATA);
			reply.put(DefaultSyncManager.KEY_ARG, answer == null ? "key error" : answer);
			ProjoList list = frame(module, reply);
			((Projo) list.get(ProjoList.ProjoListColumn.control)).put(DefaultSyncManager.KEY_REPLY,
					control.get(DefaultSyncManager.KEY_CALL));
			write(list);
		} else if (control.get(DefaultSyncManager.KEY_FILE) != null) {
			String name = module + "/" + control.get(DefaultSyncManager.KEY_FILE);
			synchronized (mFiles) {
				ByteArrayOutputStream file = mFiles.get(name);
				if (file == null) {
					file = new ByteArrayOutputStream();
					mFiles.put(name, file);
				}
				byte[] chunk = (byte[]) datas.get(0).get(DefaultSyncManager.KEY_DATA);
				file.write(chunk, 0, chunk.length);
				if (Boolean.TRUE.equals(control.get(DefaultSyncManager.KEY_END))) {
					mDoneFiles.put(name, mFiles.remove(name).toByteArray());
				}
			}
		} else if (control.get(DefaultSyncManager.KEY_CHANNEL) != null) {
			mChannelFrames.add(frame);
		} else {
			mFrames.add(frame);
			if ("SYSTEM".equals(module)) {
				for (Projo p : datas) {
					onSystemCommand(p);
				}
			}
		}
	}

	private void onSystemCommand(Projo p) {
		if (!(p instanceof CmdProjo)) {
			return;
		}
		switch (((CmdProjo) p).getCode()) {
		case SystemCmds.ADDRESS_REQUEST:
			mPhoneNumber = (String) p.get(SystemCmds.COL_PHONENUM);
			Projo answer = new CmdProjo(SystemCmds.ADDRESS_RESPONSE);
			answer.put(SystemCmds.COL_PASS, !mRefuseBond);
			answer.put(SystemCmds.COL_SN, SN);
			answer.put(SystemCmds.COL_VERSION, mVersion);
			answer.put(SystemCmds.COL_ADDRESS, ADDRESS);
			mBound = !mRefuseBond;
			send("SYSTEM", answer);
			break;
		case SystemCmds.REMOTE_UNBIND:
			mBound = false;
			break;
		default:
			break;
		}
	}

	private static ProjoList frame(String module, Projo... datas) {
		ProjoList list = new ProjoList();
		list.put(ProjoList.ProjoListColumn.control, new Config(module).getControl());
		ArrayList<Projo> items = new ArrayList<Projo>();
		Collections.addAll(items, datas);
		list.put(ProjoList.ProjoListColumn.datas, items);
		return list;
	}

	private void write(final ProjoList frame) {
		mWriter.execute(new Runnable() {
			@Override
			public void run() {
				try {
					BluetoothChannel.writeFrame(mOut, frame);
				} catch (IOException e) {
					// the link is gone
				}
			}
		});
	}

	/** Sends the phone's module a batch, as the watch's module of that name would. */
	public void send(String module, Projo... datas) {
		write(frame(module, datas));
	}

	/** Sends a frame on the phone module's channel. */
	public void sendChannel(String module, UUID channel, Projo... datas) {
		ProjoList list = frame(module, datas);
		((Projo) list.get(ProjoList.ProjoListColumn.control)).put(DefaultSyncManager.KEY_CHANNEL,
				channel.toString());
		write(list);
	}

	/** Sends the phone's module a file, in the chunks the app's own sendFile uses. */
	public void sendFile(String module, String name, byte[] data) {
		int chunk = 16 * 1024;
		for (int offset = 0; ; offset = Math.min(offset + chunk, data.length)) {
			int n = Math.min(chunk, data.length - offset);
			byte[] part = new byte[n];
			System.arraycopy(data, offset, part, 0, n);
			Projo p = new DefaultProjo<Column>(null, ProjoType.DATA);
			p.put(DefaultSyncManager.KEY_DATA, part);
			ProjoList list = frame(module, p);
			Projo control = (Projo) list.get(ProjoList.ProjoListColumn.control);
			control.put(DefaultSyncManager.KEY_FILE, name);
			control.put(DefaultSyncManager.KEY_LENGTH, data.length);
			control.put(DefaultSyncManager.KEY_END, n == 0);
			write(list);
			if (n == 0) {
				return;
			}
		}
	}

	/** Ends the link from the watch's side, as when it goes out of reach. */
	public void breakLink() {
		OutputStream out = mOut;
		// in reach again before the phone sees the end and may connect anew
		attach();
		try {
			out.close();
		} catch (IOException e) {
			// already closed
		}
	}

	/** Every item of every batch the phone sent to the watch's module, in order. */
	@SuppressWarnings("unchecked")
	public List<Projo> received(String module) {
		List<Projo> items = new ArrayList<Projo>();
		synchronized (mFrames) {
			for (ProjoList frame : mFrames) {
				Projo control = (Projo) frame.get(ProjoList.ProjoListColumn.control);
				if (module.equals(control.get(Config.KEY_MODULE))) {
					items.addAll((ArrayList<Projo>) frame.get(ProjoList.ProjoListColumn.datas));
				}
			}
		}
		return items;
	}

	/** The frames the phone sent on its module's channels. */
	public List<ProjoList> channelFrames(String module) {
		List<ProjoList> frames = new ArrayList<ProjoList>();
		synchronized (mChannelFrames) {
			for (ProjoList frame : mChannelFrames) {
				Projo control = (Projo) frame.get(ProjoList.ProjoListColumn.control);
				if (module.equals(control.get(Config.KEY_MODULE))) {
					frames.add(frame);
				}
			}
		}
		return frames;
	}

	/** A whole file the phone sent to the module, or null. */
	public byte[] file(String module, String name) {
		return mDoneFiles.get(module + "/" + name);
	}

	/** Waits (running the phone's main looper) for a SYSTEM command with code; null if none came. */
	public CmdProjo awaitCmd(final byte code) {
		final CmdProjo[] found = new CmdProjo[1];
		Host.idleUntil(new java.util.concurrent.Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (Projo p : received("SYSTEM")) {
					if (p instanceof CmdProjo && ((CmdProjo) p).getCode() == code) {
						found[0] = (CmdProjo) p;
						return true;
					}
				}
				return false;
			}
		}, TimeUnit.SECONDS.toMillis(10));
		return found[0];
	}
}
