package com.nortaro.fruitlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void launchRecordsTheFirstLaunchThenSplashLeadsToTheMenu() {
		Host host = new Host();
		SharedPreferences settings = host.activity.getSharedPreferences("Settings", 0);
		assertEquals(1, settings.getInt("launch_count", 0));
		assertTrue(settings.getLong("date_firstlaunch", 0) > 0);
		assertTrue(host.waitFor("StateSplash", 2));
		assertTrue(host.waitFor("StateMenu", 10));
	}
}
