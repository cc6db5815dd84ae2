/*
 * Checks the settings helper on a freshly set-up phone: the nickname starts empty, setting it
 * reports success, and it then reads back unchanged.
 */
package com.galnovik.setting;

import static org.junit.Assert.*;

import android.app.Application;

import com.landevia.sync.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GeakSettingTest {

	@Test
	public void readsAndWritesTheRomSettings() {
		Application app = RuntimeEnvironment.getApplication();
		Phone.setUp(app);
		assertEquals("", GeakSetting.getNickName(app));
		assertTrue(GeakSetting.setNickName(app, "Lee"));
		assertEquals("Lee", GeakSetting.getNickName(app));
	}
}
