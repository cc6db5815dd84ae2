/*
 * Stand-in for the watch's end of the RFCOMM link: Robolectric's socket, except that the phone's
 * close reaches the watch at once, as a closed connection does, so the watch takes the next
 * connection before the phone can try again. Named in src/test/resources/robolectric.properties.
 */
package com.landevia.sync.host;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothSocket;

@Implements(BluetoothSocket.class)
public class WatchSocket extends ShadowBluetoothSocket {
	@RealObject
	private BluetoothSocket mSocket;

	@Override
	@Implementation
	protected void close() throws IOException {
		super.close();
		Watch watch = Watch.get();
		if (watch != null) {
			watch.onClosed(mSocket);
		}
	}
}
