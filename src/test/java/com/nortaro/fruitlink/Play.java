package com.nortaro.fruitlink;

import com.nortaro.standin.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TreeMap;

/**
 * The start: launches the game with the stand-in server and plays the script of play.script for
 * play.seconds. Steps, separated by ';': "wait S", "tap X,Y" (the 640x960 screen), "back", "pair"
 * (taps a pair of fruits that link) and "relaunch" (launches the game again).
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
	private Host host;
	private String shown = "";

	@Test
	public void play() throws Exception {
		GameServer server = Host.startServer(2);
		long end = System.nanoTime() + (long) (Double.parseDouble(System.getProperty("play.seconds", "10")) * 1e9);
		host = new Host();
		for (String step : System.getProperty("play.script", "").split(";")) {
			String[] words = step.trim().split("[ ,]+");
			if (words[0].isEmpty()) {
				continue;
			}
			System.out.println("> " + step.trim());
			if (words[0].equals("wait")) {
				play(System.nanoTime() + (long) (Double.parseDouble(words[1]) * 1e9));
			} else if (words[0].equals("tap")) {
				host.tap(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
			} else if (words[0].equals("back")) {
				host.back();
			} else if (words[0].equals("pair")) {
				host.tapPair();
			} else if (words[0].equals("relaunch")) {
				host = new Host();
				shown = "";
			}
			play(0);
		}
		play(end);
		System.out.println("Settings: " + new TreeMap<String, Object>(
				host.activity.getSharedPreferences("Settings", 0).getAll()));
		Host.stopServer(server);
	}

	/** Frames until the given time, printing the screen whenever it changes. */
	private void play(long until) {
		do {
			host.frame();
			String name = host.state() == null ? "" : host.state().getClass().getSimpleName();
			if (!name.equals(shown)) {
				shown = name;
				System.out.println("Screen: " + name);
			}
		} while (System.nanoTime() < until);
	}
}
