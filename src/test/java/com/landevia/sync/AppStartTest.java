/*
 * Starts the app as the launcher would and checks which screen it opens for a given phone setup.
 * launch resolves the package's MAIN/LAUNCHER activity, builds it with that intent and returns the
 * class of the first activity it starts.
 */
package com.landevia.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import cn.solvodor.indroidsync.DefaultSyncManager;

import com.landevia.sync.activation.ActivationRemindActivity;
import com.landevia.sync.activation.NoSimActivity;
import com.landevia.sync.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app starts as a phone starts it: SyncApp, then the launcher from its MAIN/LAUNCHER filter. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	private Application app = RuntimeEnvironment.getApplication();

	private String launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		// Takes the first match, so the package must declare a launcher activity.
		ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
		Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class),
				main).setup();
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void neverActivatedPhoneIsRemindedToActivate() throws Exception {
		Phone.setUp(app);
		DefaultSyncManager manager = DefaultSyncManager.getDefault();
		// Before any launch, each of these modules must already be registered with the sync
		// manager under its name.
		for (String module : new String[] { "SYSTEM", "kit", "CLOCKBGFILE", "DCIMFILE", "WIFI_CONF_FILE",
				"IMAGEFILE", "SMS2", "UPDATER", "PHONE", "CAMERA", "CONTACT", "DEVICE", "EmailModule",
				"SndaSmsModule" }) {
			assertNotNull(module, manager.getModule(module));
		}
		assertEquals(ActivationRemindActivity.class.getName(), launch());
	}

	@Test
	public void phoneWithoutSimIsToldSo() throws Exception {
		// With no SIM the launcher routes to the no-SIM screen instead of the activation reminder.
		Phone.setUp(app, Phone.Sim.NONE, true);
		assertEquals(NoSimActivity.class.getName(), launch());
	}
}
