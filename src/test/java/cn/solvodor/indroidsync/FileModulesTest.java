package cn.solvodor.indroidsync;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import cn.solvodor.indroidsync.data.Projo;
import cn.solvodor.indroidsync.devicemanager.DeviceModule;

import com.landevia.sync.host.Host;
import com.landevia.sync.host.Phone;
import com.landevia.sync.host.Watch;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileModulesTest {
	private static final byte[] DATA = { 1, 2, 3, 4 };
	private Application app;
	private Watch watch;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Phone.setUp(app);
		watch = Watch.get();
		assertTrue(Host.connectWatch());
	}

	private Intent broadcast(final String action) {
		Host.idleUntil(() -> find(action) != null, 5000);
		return find(action);
	}

	private Intent find(String action) {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		for (int i = sent.size() - 1; i >= 0; i--) {
			if (action.equals(sent.get(i).getAction())) {
				return sent.get(i);
			}
		}
		return null;
	}

	@Test
	public void timeReachesTheWatch() {
		Utils.syncTime(app);
		assertEquals(1, broadcast(Utils.ACTION_TIME_SYNC_FINISHED).getIntExtra("state", 0));
		assertTrue(Host.idleUntil(() -> !watch.received(DeviceModule.NAME).isEmpty(), 5000));
		Projo time = watch.received(DeviceModule.NAME).get(0);
		assertEquals(TimeZone.getDefault().getID(), time.get(DeviceModule.KEY_TIMEZONE));
		assertTrue(Math.abs(System.currentTimeMillis() - (Long) time.get(DeviceModule.KEY_TIME)) < 60000);
	}

	@Test
	public void filesFromTheWatchReachTheirFolders() throws Exception {
		File clock = new File("/sdcard/clock/bg/m_bg.png");
		File dcim = new File("/sdcard/DCIM/m_photo.jpg");
		File image = new File(Environment.getExternalStorageDirectory(), "youni/.attachment/image/7_a.jpg");
		try {
			watch.sendFile(ClockBgFile.CLOCKBGFILE, clock.getName(), DATA);
			watch.sendFile(DcimFile.DCIMFILE, dcim.getName(), DATA);
			watch.sendFile(ImageFile.IMAGEFILE, image.getName(), DATA);
			assertTrue(Host.idleUntil(() -> clock.exists() && dcim.exists() && image.exists(), 5000));
			assertArrayEquals(DATA, Files.readAllBytes(dcim.toPath()));
			assertArrayEquals(DATA, Files.readAllBytes(image.toPath()));
			File received = DefaultSyncManager.getDefault().getRetriveFile(ImageFile.IMAGEFILE, image.getName());
			assertFalse(received.exists());
		} finally {
			clock.delete();
			dcim.delete();
		}
	}

	@Test
	public void sendCompletionsBroadcast() {
		DefaultSyncManager dsm = DefaultSyncManager.getDefault();
		dsm.sendFile(DcimFile.DCIMFILE, "p.jpg", DATA.length, new ByteArrayInputStream(DATA));
		assertEquals("p.jpg", broadcast(CommonFile.ACTION_FILE_SEND_COMPLETE).getStringExtra("file_name"));
		assertArrayEquals(DATA, watch.file(DcimFile.DCIMFILE, "p.jpg"));
		dsm.sendFile(ClockBgFile.CLOCKBGFILE, "bg.png", DATA.length, new ByteArrayInputStream(DATA));
		assertTrue(Host.idleUntil(() -> "bg.png".equals(find(CommonFile.ACTION_FILE_SEND_COMPLETE)
				.getStringExtra("file_name")), 5000));
		dsm.sendFile(ImageFile.IMAGEFILE, "42_a.jpg", DATA.length, new ByteArrayInputStream(DATA));
		Intent youni = broadcast(ImageFile.ACTION_YOUNI_FILE_SEND_COMPLETE);
		assertEquals("42", youni.getStringExtra("id"));
		assertEquals(1, youni.getIntExtra("type", 0));
		dsm.sendFile(WifiConfigFile.WIFI_CONF_FILE, "wpa_supplicant.conf", DATA.length,
				new ByteArrayInputStream(DATA));
		assertEquals(1, broadcast(WifiConfigFile.ACTION_WIFI_SYNC_FINISHED).getIntExtra("state", 0));
	}
}
