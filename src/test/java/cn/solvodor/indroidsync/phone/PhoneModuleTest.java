/*
 * Follows one answered call and one missed call through the shadow telephony manager and checks
 * what reaches the watch on the PHONE channel. A ringing call first sends SET_DISCONNECT with
 * false, then a PHONE item with state 1, the contact's name and the number.
 */
package cn.solvodor.indroidsync.phone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import cn.solvodor.indroidsync.DefaultSyncManager;
import cn.solvodor.indroidsync.data.CmdProjo;
import cn.solvodor.indroidsync.data.Projo;
import cn.solvodor.indroidsync.data.SystemCmds;

import com.landevia.sync.host.ContactsProvider;
import com.landevia.sync.host.Host;
import com.landevia.sync.host.Phone;
import com.landevia.sync.host.Watch;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class PhoneModuleTest {

	@Test
	public void callStatesReachTheWatch() {
		Application app = RuntimeEnvironment.getApplication();
		Phone.setUp(app);
		final Watch watch = Watch.get();
		ContactsProvider.add("Li Lei", "13800000002");
		assertTrue(Host.connectWatch());
		ShadowTelephonyManager tm = shadowOf((TelephonyManager) app
				.getSystemService(Context.TELEPHONY_SERVICE));

		tm.setCallState(TelephonyManager.CALL_STATE_RINGING, "13800000002");
		CmdProjo hold = watch.awaitCmd(SystemCmds.SET_DISCONNECT);
		assertEquals(false, hold.get(SystemCmds.COL_DISCONNECT));
		Projo ring = watch.received("PHONE").get(0);
		assertEquals(1, ring.get(PhoneColumn.state));
		assertEquals("Li Lei", ring.get(PhoneColumn.name));
		assertEquals("13800000002", ring.get(PhoneColumn.phoneNumber));

		// Expected items from here: the answer with state 2, a ring from 10086 with an empty name
		// since no contact matches it, and the missed call with state 0; the idle after answering
		// adds nothing.
		tm.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "13800000002"); // answered
		tm.setCallState(TelephonyManager.CALL_STATE_IDLE, "13800000002"); // hung up: not sent
		tm.setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
		tm.setCallState(TelephonyManager.CALL_STATE_IDLE, "10086"); // missed
		assertTrue(Host.idleUntil(() -> watch.received("PHONE").size() >= 4, 5000));
		List<Projo> calls = watch.received("PHONE");
		assertEquals(4, calls.size());
		assertEquals(2, calls.get(1).get(PhoneColumn.state));
		assertEquals("", calls.get(2).get(PhoneColumn.name));
		assertEquals(0, calls.get(3).get(PhoneColumn.state));
		// The link is still up after all the calls.
		assertTrue(DefaultSyncManager.isConnect());
	}
}
