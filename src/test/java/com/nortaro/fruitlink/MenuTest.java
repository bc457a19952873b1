/*
 * Robolectric tests of the main menu, each on a fresh Host: toMenu opens the menu, tap touches a
 * screen point, and play or frame advances the game before anything is checked. Results come from
 * saved settings, from private fields read through Host.field, and from the intents, toasts and
 * dialogs that Robolectric recorded.
 */
package com.nortaro.fruitlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.games.Games;
import com.nortaro.standin.GameServer;
import com.nortaro.util.InternalPrDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.stream.IntStream;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	@Test
	public void musicAndSoundTogglesAreSavedAndSwitchTheirImages() {
		Host host = new Host();
		host.toMenu();
		StateMenu menu = (StateMenu) host.state();
		// The settings defaults are the opposite of the expected values, so each assert fails if
		// the tap wrote no key; the first tap at 500,55 mutes music and the second unmutes it.
		host.tap(500, 55);
		assertFalse(host.settings().getBoolean("Music", true));
		// An identity check: the button's _background must be the very icon object the menu holds,
		// not an equal copy.
		assertSame(Host.field(menu, "iconMusicMute"), Host.field(Host.field(menu, "_btnMusic"), "_background"));
		host.tap(500, 55);
		assertTrue(host.settings().getBoolean("Music", false));
		assertSame(Host.field(menu, "iconMusic"), Host.field(Host.field(menu, "_btnMusic"), "_background"));
		host.tap(595, 55);
		assertFalse(host.settings().getBoolean("Effect", true));
		assertSame(Host.field(menu, "iconSoundMute"), Host.field(Host.field(menu, "_btnEffect"), "_background"));
	}

	@Test
	public void helpOpensAndATouchClosesIt() {
		Host host = new Host();
		host.toMenu();
		// A second of play lets the help screen open before its state is read; afterwards any
		// touch, here at 300,300, brings the menu back to Active.
		host.tap(45, 770);
		host.play(1);
		assertEquals(StateMenu.State.Help, Host.field(host.state(), "_state"));
		host.tap(300, 300);
		host.play(0.5);
		assertEquals(StateMenu.State.Active, Host.field(host.state(), "_state"));
	}

	@Test
	public void moreAppsOpensTheDeveloperPage() {
		Host host = new Host();
		host.toMenu();
		host.tap(60, 55);
		host.play(0.5);
		assertEquals("market://developer?id=SampleDevStudio",
				shadowOf(host.activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void leaderboardSubmitsBothScoresWhenSignedInAndAsksToSignInWithout() {
		Host host = new Host();
		// Score-2 and Score-1 get different values, so the asserts below show which score goes to
		// which leaderboard: 120 to endless and 80 to free style.
		host.settings().edit().putInt("Score-2", 120).putInt("Score-1", 80).commit();
		host.toMenu();
		host.tap(480, 800);
		host.play(0.5);
		assertEquals(Long.valueOf(120), Games.Leaderboards.best.get("leaderboard_endless"));
		assertEquals(Long.valueOf(80), Games.Leaderboards.best.get("leaderboard_free_style"));
		// The leaderboard screen is started for a result, so it is read from the for-result queue,
		// not the plain one.
		Intent board = shadowOf(host.activity).getNextStartedActivityForResult().intent;
		assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", board.getAction());

		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, a Host built afterwards shows the sign-in toast and starts no
		// leaderboard activity.
		shadowOf(network).setActiveNetworkInfo(null);
		Host offline = new Host();
		offline.toMenu();
		offline.tap(480, 800);
		offline.play(0.5);
		assertEquals("Please sign in before view leaderboard", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(offline.activity).getNextStartedActivityForResult());
	}

	@Test
	public void okDialogTellsTakenAndInvalidUserNames() {
		Host host = new Host();
		final boolean[] yes = {false};
		IConfirmHandler handler = new IConfirmHandler() {
			public void yes() {
				yes[0] = true;
			}

			public void no() {
			}
		};
		// Code 1 gives the taken-name message and code 2 the invalid-name one; a frame runs after
		// each call before the dialog is looked up.
		host.activity.showOkDialog(handler, 1);
		host.frame();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("This user name is already taken.", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.frame();
		assertTrue(yes[0]);
		host.activity.showOkDialog(handler, 2);
		host.frame();
		assertEquals("This user name is not valid.",
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
	}

	@Test
	public void exitDialogShowsThePromotionsAndItsButtonsWork() throws Exception {
		GameServer server = Host.startServer(1);
		try {
			Host host = new Host();
			host.toMenu();
			((InternalPrDialog) Host.field(host.activity, "internalPrDialog")).ShowDialogConfirmExit();
			Dialog dialog = ShadowDialog.getLatestDialog();
			// When the dialog is shown directly right after the menu opens, its first promotion
			// image is not yet a bitmap.
			assertFalse(((ImageView) dialog.findViewById(R.id.btnGame1)).getDrawable() instanceof BitmapDrawable);
			dialog.dismiss();
			host.back();
			// A fresh variable, because the lambda below cannot capture dialog, which is
			// reassigned.
			Dialog shown = ShadowDialog.getLatestDialog();
			assertTrue(shown.isShowing());
			assertEquals(View.VISIBLE, shown.findViewById(R.id.pnlMoreApps).getVisibility());
			// Waits, up to the limit of 3 given to until, for all four promotion images to become
			// bitmaps.
			assertTrue(host.until(() -> IntStream.of(R.id.btnGame1, R.id.btnGame2, R.id.btnGame3, R.id.btnGame4)
					.allMatch(image -> ((ImageView) shown.findViewById(image)).getDrawable() instanceof BitmapDrawable), 3));
			shown.findViewById(R.id.btnNo).performClick();
			assertFalse(shown.isShowing());

			host.back();
			dialog = ShadowDialog.getLatestDialog();
			dialog.findViewById(R.id.btnRateApp).performClick();
			assertEquals("market://details?id=com.nortaro.fruitlink",
					shadowOf(host.activity).getNextStartedActivity().getDataString());

			host.back();
			dialog = ShadowDialog.getLatestDialog();
			dialog.findViewById(R.id.btnYes).performClick();
			assertFalse(dialog.isShowing());
			assertTrue(host.activity.isFinishing());

			host.back();
			dialog = ShadowDialog.getLatestDialog();
			dialog.findViewById(R.id.btnGame2).performClick();
			assertEquals("market://details?id=com.nortaro.game2",
					shadowOf(host.activity).getNextStartedActivity().getDataString());
		} finally {
			// Stopping in finally frees the server even when an assertion fails.
			Host.stopServer(server);
		}
	}
}
