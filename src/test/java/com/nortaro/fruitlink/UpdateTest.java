/*
 * A Robolectric test of level updates. A first Host downloads Level1.xml from GameServer and
 * stores version 2, after a query that decrypts to 3||1, the game id and the version. A later Host
 * sends no new query and plays the file's level one, with time 60 and numberType 2.
 */
package com.nortaro.fruitlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.nortaro.standin.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;


@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	@Test
	public void newerLevelsAreDownloadedOnceAndPlayed() throws Exception {
		GameServer server = Host.startServer(2);
		try {
			Host first = new Host();
			File level = first.activity.getFileStreamPath("Level1.xml");
			assertTrue(first.until(level::exists, 5));
			first.play(0.5);
			assertEquals(2, first.activity.getSharedPreferences("Update", Context.MODE_PRIVATE).getInt("VersionCode", 0));
			assertEquals("3||1", server.updates.get(0));

			Host later = new Host();
			StateGame game = later.startLevelOne();
			assertEquals(1, server.updates.size());
			assertEquals(60.0, game._levelInfo.time, 0);
			assertEquals(2, game._levelInfo.numberType);
		} finally {
			Host.stopServer(server);
		}
	}
}
