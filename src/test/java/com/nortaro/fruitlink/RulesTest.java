/*
 * Robolectric tests of game rules: which level file is loaded, the star thresholds of all 96
 * campaign levels, the stars a win earns, and what the promotion call returns when the service
 * fails.
 */
package com.nortaro.fruitlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.nortaro.standin.GameServer;
import com.nortaro.util.Helper;
import com.nortaro.util.WSConsumeHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	/**
	 * Writes the given text as Level1.xml in the app's private files; MODE_PRIVATE replaces any
	 * earlier copy.
	 */
	private static void download(String content) throws Exception {
		OutputStream out = RuntimeEnvironment.getApplication().openFileOutput("Level1.xml", Context.MODE_PRIVATE);
		out.write(content.getBytes("UTF-8"));
		out.close();
	}

	@Test
	public void levelsPreferTheDownloadedFileAndFallBackOnBadContent() throws Exception {
		Application application = RuntimeEnvironment.getApplication();
		// The update version is stored before the file is written. The written file gives a time
		// of 60; once its content is malformed, the load falls back to a level 1 whose time is 83.
		application.getSharedPreferences("Update", Context.MODE_PRIVATE).edit().putInt("VersionCode", 2).commit();
		download(new String(java.nio.file.Files.readAllBytes(new File("stubs/levels/Level1.xml").toPath()), "UTF-8"));
		Host host = new Host();
		LevelInfo info = new LevelInfo();
		info.Load(host.app(), 1);
		assertEquals(60.0, info.time, 0);
		download("<Root><Level>1</Level");
		info.Load(host.app(), 1);
		assertEquals(83.0, info.time, 0);
	}

	@Test
	public void campaignStarsAskForCombosAndScoreLevelsLoseWithout() {
		Host host = new Host();
		for (int level = 1; level <= 96; level++) {
			LevelInfo info = new LevelInfo();
			info.Load(host.app(), level);
			int fruits = 0;
			for (int[] column : info.matrix) {
				for (int cell : column) {
					fruits += cell != 0 && cell != 33 ? 1 : 0;
				}
			}
			// At 10 points a pair with no combo, a board of 40 fruits gives 20 pairs and plain
			// 200. The cap is then 5·20·21 = 2100, which equals 10+20+…+200.
			int pairs = fruits / 2;
			int plain = 10 * pairs;
			boolean score = info.mode == LevelInfo.TargetMode.Score || info.mode == LevelInfo.TargetMode.ScoreGold;
			// Every level must need more than plain points for two stars, and score levels even
			// for one, with strictly rising thresholds.
			assertTrue("level " + level, plain < info.nStar2 && (!score || plain < info.nStar1)
					&& info.nStar1 < info.nStar2 && info.nStar2 < info.nStar3 && info.nStar3 <= 5 * pairs * (pairs + 1));
		}
	}

	@Test
	public void winStarsFollowTheLevelsThresholds() {
		Host host = new Host();
		StateGame game = host.startLevelOne();
		LevelInfo info = game._levelInfo;
		info.nStar2 = 20;
		info.nStar3 = 30;
		// Each case is points and expected stars; 20 and 30 already earn 2 and 3, so the
		// thresholds are inclusive.
		int[][] cases = {{19, 1}, {20, 2}, {29, 2}, {30, 3}};
		for (int[] win : cases) {
			WinGameDlg dialog = new WinGameDlg(host.app(), win[0], info, game);
			assertEquals("points " + win[0], win[1], (int) Host.field(dialog, "_numberStar"));
		}
		assertEquals(3, host.settings().getInt("Star1", 0));
	}

	@Test
	public void promotionsAreEmptyWhenTheServiceFails() throws Exception {
		GameServer promotions = Host.startServer(1);
		HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		failing.createContext("/error", exchange -> {
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		failing.createContext("/fault", exchange -> {
			byte[] fault = ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
					+ "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>down</faultstring></soap:Fault>"
					+ "</soap:Body></soap:Envelope>").getBytes("UTF-8");
			exchange.sendResponseHeaders(500, fault.length);
			exchange.getResponseBody().write(fault);
			exchange.close();
		});
		failing.start();
		String failingUrl = "http://127.0.0.1:" + failing.getAddress().getPort();
		try {
			String list = WSConsumeHelper.callInternalPr(null, "13");
			// Eight fields split on @__@ make four pairs of image URL and store id, as GameServer
			// builds them.
			assertEquals(8, list.split("@__@").length);
			assertTrue(list.endsWith("id=com.nortaro.game4"));
			// The three failures are an HTTP 500 with no body, a 500 carrying a SOAP fault, and a
			// loopback address on port 9; each must give Helper.EMPTY_STRING.
			for (String address : new String[] {failingUrl + "/error", failingUrl + "/fault", "http://127.0.0.1:9/"}) {
				System.setProperty("fruitlink.soap_address", address);
				assertEquals(address, Helper.EMPTY_STRING, WSConsumeHelper.callInternalPr(null, "13"));
			}
		} finally {
			failing.stop(0);
			Host.stopServer(promotions);
		}
	}
}
