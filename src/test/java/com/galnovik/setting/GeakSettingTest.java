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
		assertTrue(GeakSetting.setSex(app, "1"));
		assertTrue(GeakSetting.setAge(app, "30"));
		assertTrue(GeakSetting.setHeight(app, "175"));
		assertTrue(GeakSetting.setWeight(app, "65"));
		assertTrue(GeakSetting.setWeatherCityCode(app, "101010100"));
		assertTrue(GeakSetting.setAirCityCode(app, "1001"));
		assertTrue(GeakSetting.setAirCityStation(app, "Dongsi"));
		assertEquals("Lee", GeakSetting.getNickName(app));
		assertEquals("1", GeakSetting.getSex(app));
		assertEquals("30", GeakSetting.getAge(app));
		assertEquals("175", GeakSetting.getHeight(app));
		assertEquals("65", GeakSetting.getWeight(app));
		assertEquals("101010100", GeakSetting.getWeatherCityCode(app));
		assertEquals("1001", GeakSetting.getAirCityCode(app));
		assertEquals("Dongsi", GeakSetting.getAirCityStation(app));
		assertEquals("", GeakSetting.getSyncContent(app));
		assertEquals("", GeakSetting.getBindPhoneNumber(app));
	}
}
