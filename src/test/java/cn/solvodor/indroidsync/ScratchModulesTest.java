package cn.solvodor.indroidsync;

import android.app.Application;

import cn.solvodor.indroidsync.devicemanager.DeviceModule;

// Temporary (helper "modules", phase A): runs SyncScreensTest on a small app until SyncApp compiles.
@org.robolectric.annotation.Config(application = ScratchModulesTest.App.class)
public class ScratchModulesTest extends SyncScreensTest {
	public static class App extends Application implements Enviroment.EnviromentCallback {
		@Override
		public void onCreate() {
			super.onCreate();
			Enviroment.init(this);
			DefaultSyncManager m = DefaultSyncManager.init(this);
			m.registModule(new SystemModule());
			m.registModule(new DcimFile());
			m.registModule(new ClockBgFile());
			m.registModule(new ImageFile());
			m.registModule(new WifiConfigFile());
			m.registModule(DeviceModule.getInstance());
		}

		@Override
		public Enviroment createEnviroment() {
			return new PhoneEnviroment(this);
		}
	}
}
