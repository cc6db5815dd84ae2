/*
 * Wraps one connected BluetoothSocket and frames ProjoList objects on its streams. writeFrame
 * serializes a list after four placeholder bytes, fills those bytes with the body length, and
 * writes the whole buffer in one call. readFrame reads the four-byte length, then exactly that
 * many bytes, and deserializes them.
 */
package cn.solvodor.indroidsync.transport;

import android.bluetooth.BluetoothSocket;

import cn.solvodor.indroidsync.CoreUtils;
import cn.solvodor.indroidsync.data.ProjoList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.ByteOrder;
import java.util.UUID;

/**
 * One RFCOMM connection to the peer. Each frame is a ProjoList, Java-serialized and preceded by
 * its length as a big-endian int.
 */
public class BluetoothChannel {
	public static final UUID CUSTOM_UUID = UUID
			.fromString("6a1c3f52-0b7e-4d0c-9f7a-3c2e5d8b1a01");
	public static final UUID W_CUSTOM_UUID = UUID
			.fromString("6a1c3f52-0b7e-4d0c-9f7a-3c2e5d8b1a02");
	public static final UUID SERVICE_UUID = UUID
			.fromString("6a1c3f52-0b7e-4d0c-9f7a-3c2e5d8b1a03");
	public static final UUID W_SERVICE_UUID = UUID
			.fromString("6a1c3f52-0b7e-4d0c-9f7a-3c2e5d8b1a04");

	private final BluetoothSocket mSocket;
	private final InputStream mIn;
	private final OutputStream mOut;

	public BluetoothChannel(BluetoothSocket socket) throws IOException {
		mSocket = socket;
		mIn = socket.getInputStream();
		mOut = socket.getOutputStream();
	}

	public void write(ProjoList frame) throws IOException {
		writeFrame(mOut, frame);
	}

	public ProjoList read() throws IOException {
		return readFrame(mIn);
	}

	public void close() {
		try {
			mSocket.close();
		} catch (IOException e) {
			// already closed
		}
	}

	public static void writeFrame(OutputStream out, ProjoList frame)
			throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Reserving the prefix first lets the body be serialized straight after it, with the
		// length patched in once it is known.
		bytes.write(new byte[4]);
		ObjectOutputStream oos = new ObjectOutputStream(bytes);
		oos.writeObject(frame);
		// Closing the object stream flushes its buffered bytes into the array before toByteArray
		// reads it.
		oos.close();
		byte[] data = bytes.toByteArray();
		// The length excludes the prefix: a 300-byte buffer is stamped with 296.
		CoreUtils.pokeInt(data, 0, data.length - 4, ByteOrder.BIG_ENDIAN);
		// Locking on the stream keeps frames from concurrent writers from interleaving.
		synchronized (out) {
			out.write(data);
			out.flush();
		}
	}

	public static ProjoList readFrame(InputStream in) throws IOException {
		DataInputStream din = new DataInputStream(in);
		byte[] head = new byte[4];
		din.readFully(head);
		int length = CoreUtils.peekInt(head, 0, ByteOrder.BIG_ENDIAN);
		// A zero or negative length cannot describe a serialized body, so the read ends with an
		// IOException.
		if (length <= 0) {
			throw new IOException("bad frame length " + length);
		}
		byte[] body = new byte[length];
		// Blocks until the whole body has arrived, and throws EOFException if the stream ends
		// first.
		din.readFully(body);
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(body));
		try {
			return (ProjoList) ois.readObject();
		} catch (ClassNotFoundException e) {
			throw new IOException(e);
		}
	}
}
