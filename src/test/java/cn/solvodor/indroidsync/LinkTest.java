package cn.solvodor.indroidsync;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;

import cn.solvodor.indroidsync.data.CmdProjo;
import cn.solvodor.indroidsync.data.Projo;
import cn.solvodor.indroidsync.updater.UpdaterModule;
import cn.solvodor.indroidsync.updater.UpdaterRemoteServiceImpl;

import com.landevia.sync.host.Host;
import com.landevia.sync.host.Watch;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = LinkTest.App.class)
public class LinkTest {
	public static class App extends Application implements Enviroment.EnviromentCallback {
		@Override
		public void onCreate() {
			super.onCreate();
			Enviroment.init(this);
			DefaultSyncManager m = DefaultSyncManager.init(this);
			m.registModule(new SystemModule());
			m.registModule(new UpdaterModule());
			m.registModule(new DcimFile());
		}

		@Override
		public Enviroment createEnviroment() {
			return new PhoneEnviroment(this);
		}
	}

	@Test
	public void bindRequestFileRemote() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Watch watch = Watch.install(app);
		assertTrue(Host.connectWatch());
		assertEquals(Watch.ADDRESS, DefaultSyncManager.getDefault().getLockedAddress());
		String v = UpdaterRemoteServiceImpl.asRemoteInterface(DefaultSyncManager.getDefault()
				.getModule("UPDATER").getRemoteService("UpdaterRemoteService")).get("currentVersion");
		assertEquals("1.0.5", v);
		ArrayList<Projo> datas = new ArrayList<Projo>();
		datas.add(new CmdProjo((byte) 14));
		assertEquals(0, DefaultSyncManager.getDefault().request(new cn.solvodor.indroidsync.Config("SYSTEM"), datas));
		assertNotNull(watch.awaitCmd((byte) 14));
		final List<Intent> seen = new ArrayList<Intent>();
		watch.send("SYSTEM", new CmdProjo((byte) 11));
		Host.idleUntil(() -> !org.robolectric.Shadows.shadowOf(app).getBroadcastIntents().stream()
				.noneMatch(i -> "com.landevia.ACTION_REMOTE_UNBIND".equals(i.getAction())), 5000);
		watch.breakLink();
		assertTrue(Host.idleUntil(() -> !DefaultSyncManager.isConnect(), 5000));
	}
}
