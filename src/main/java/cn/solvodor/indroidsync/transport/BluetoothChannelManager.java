package cn.solvodor.indroidsync.transport;

import android.util.Log;

import cn.solvodor.indroidsync.DefaultSyncManager;
import cn.solvodor.indroidsync.data.ProjoList;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Owns the channel to one peer: every frame is written by one writer thread, in order, and one
 * reader thread hands each frame the peer sends to DefaultSyncManager.
 */
public class BluetoothChannelManager {
	private static final String TAG = "BluetoothChannelManager";
	/** A droppable frame is dropped while this many frames wait to be written. */
	private static final int MAX_PENDING_DROPPABLE = 2;

	private final BluetoothChannel mChannel;
	private final ExecutorService mWriter;
	private final AtomicInteger mPending = new AtomicInteger();
	private volatile boolean mClosed;

	public BluetoothChannelManager(BluetoothChannel channel) {
		mChannel = channel;
		mWriter = Executors.newSingleThreadExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "bt-writer");
				t.setDaemon(true);
				return t;
			}
		});
	}

	public void start() {
		Thread reader = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!mClosed) {
					ProjoList frame;
					try {
						frame = mChannel.read();
					} catch (IOException e) {
						if (!mClosed) {
							Log.w(TAG, "link broken: " + e);
							DefaultSyncManager.getDefault().onLinkBroken(
									BluetoothChannelManager.this);
						}
						return;
					}
					if (!mClosed) {
						DefaultSyncManager.getDefault().onRetrive(
								BluetoothChannelManager.this, frame);
					}
				}
			}
		}, "bt-reader");
		reader.setDaemon(true);
		reader.start();
	}

	/**
	 * Queues a frame; a droppable one (a channel frame) is dropped while the link is busy.
	 */
	public void send(ProjoList list, boolean droppable) {
		write(list, droppable);
	}

	/**
	 * Queues a frame. The future gives true once it is written, false if it could not be (or was
	 * dropped).
	 */
	public Future<Boolean> write(final ProjoList list, boolean droppable) {
		if (mClosed || (droppable && mPending.get() >= MAX_PENDING_DROPPABLE)) {
			FutureTask<Boolean> dropped = new FutureTask<Boolean>(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return false;
				}
			});
			dropped.run();
			return dropped;
		}
		mPending.incrementAndGet();
		return mWriter.submit(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				try {
					if (mClosed) {
						return false;
					}
					mChannel.write(list);
					return true;
				} catch (IOException e) {
					Log.w(TAG, "write failed: " + e);
					if (!mClosed) {
						DefaultSyncManager.getDefault().onLinkBroken(
								BluetoothChannelManager.this);
					}
					return false;
				} finally {
					mPending.decrementAndGet();
				}
			}
		});
	}

	public void close() {
		mClosed = true;
		mChannel.close();
		mWriter.shutdown();
	}
}
