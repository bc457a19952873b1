package com.nortaro.fruitlink;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.nortaro.standin.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * The start: launches the game with the stand-in server and plays the script of play.script for
 * play.seconds. Steps, separated by ';': "wait S", "tap X,Y" (the 640x960 screen), "swipe X1,Y1 X2,Y2"
 * (a drag), "back", "pair" (taps a pair of fruits that link, once the board takes taps) and
 * "relaunch" (launches the game again). Prints each screen and its own state, dialog, toast and
 * started activity as they happen.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
	private Host host;
	private String shown = "";
	private Dialog dialog;
	private int toasts;

	@Test
	public void play() throws Exception {
		GameServer server = Host.startServer(2);
		// The deadline is taken before launching, so the launch and the script's steps use up
		// play.seconds, and the last play gets what is left.
		long end = System.nanoTime() + (long) (Double.parseDouble(System.getProperty("play.seconds", "10")) * 1e9);
		launch();
		for (String step : System.getProperty("play.script", "").split(";")) {
			// Spaces and commas both split, so "tap 10,20" gives tap, 10 and 20. An empty script
			// or a trailing ';' gives an empty first word, which is skipped below.
			String[] words = step.trim().split("[ ,]+");
			if (words[0].isEmpty()) {
				continue;
			}
			System.out.println("> " + step.trim());
			if (words[0].equals("wait")) {
				host.play(Double.parseDouble(words[1]));
			} else if (words[0].equals("tap")) {
				host.tap(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
			} else if (words[0].equals("swipe")) {
				swipe(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]),
						Integer.parseInt(words[4]));
			} else if (words[0].equals("back")) {
				host.back();
			} else if (words[0].equals("pair")) {
				if (!host.waitForGame("Wait", 5) || !host.tapPair()) {
					System.out.println("No pair links");
				}
			} else if (words[0].equals("relaunch")) {
				launch();
			}
			// A frame runs after each step, an unknown one included, so its effects are reported
			// before the next step.
			host.frame();
		}
		host.play((end - System.nanoTime()) / 1e9);
		System.out.println("Settings: " + new TreeMap<String, Object>(host.settings().getAll()));
		Host.stopServer(server);
	}

	private void launch() {
		// Cleared so that the new host's first screen is printed even when its name matches the
		// last one.
		shown = "";
		host = new Host();
		host.watcher = this::report;
		report();
	}

	/** A finger's drag: down, a few moves, up. */
	private void swipe(int x1, int y1, int x2, int y2) {
		host.touch(MotionEvent.ACTION_DOWN, x1, y1);
		host.frame();
		for (int i = 1; i <= 5; i++) {
			// Five even steps, the last landing on the end point: a drag from 0,0 to 100,50 moves
			// through 20,10 and 40,20 up to 100,50.
			host.touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5);
			host.frame();
		}
		host.touch(MotionEvent.ACTION_UP, x2, y2);
		host.frame();
	}

	/** Prints what changed since the last frame: the screen, a dialog, a toast, started activities. */
	private void report() {
		State state = host.state();
		String name = state == null ? "" : state.getClass().getSimpleName();
		if (state instanceof StateMenu || state instanceof StateGame) {
			name += " " + Host.field(state, "_state");
		} else if (state instanceof StateLevel) {
			// Pages count from 1, so a _pageX of two screen widths is page 3.
			name += " page " + ((int) Host.field(state, "_pageX") / PikachuApp.SCREEN_WIDTH + 1);
		}
		if (!name.equals(shown)) {
			shown = name;
			System.out.println("Screen: " + name);
		}
		Dialog latest = ShadowDialog.getLatestDialog();
		// Each dialog object is printed once, and showing the same one again prints nothing.
		if (latest != null && latest != dialog && latest.isShowing()) {
			dialog = latest;
			System.out.println("Dialog: " + describe(latest));
		}
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		}
		for (Intent intent; (intent = shadowOf(host.activity).getNextStartedActivity()) != null;) {
			System.out.println("Activity started: " + intent.getAction() + " " + intent.getDataString());
		}
	}

	/** An alert's title and message, or another dialog's buttons and the images it shows. */
	private static String describe(Dialog dialog) {
		if (dialog instanceof AlertDialog) {
			return shadowOf((AlertDialog) dialog).getTitle() + ": " + shadowOf((AlertDialog) dialog).getMessage();
		}
		List<String> buttons = new ArrayList<String>();
		int[] images = {0};
		walk(dialog.getWindow().getDecorView(), buttons, images);
		return "buttons " + buttons + ", " + images[0] + " promotion images";
	}

	private static void walk(View view, List<String> buttons, int[] images) {
		if (view instanceof Button) {
			buttons.add(((Button) view).getText().toString());
		} else if (view instanceof ImageView && view.isShown() && ((ImageView) view).getDrawable() != null) {
			images[0]++;
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				walk(((ViewGroup) view).getChildAt(i), buttons, images);
			}
		}
	}
}
