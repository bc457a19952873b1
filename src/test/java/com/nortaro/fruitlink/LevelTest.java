/*
 * Drives the level list: only unlocked levels start, a swipe turns a page, and the bottom buttons
 * lead home and to the shop.
 */
package com.nortaro.fruitlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LevelTest {
	@Test
	public void onlyUnlockedLevelsStart() {
		Host host = new Host();
		host.toLevels();
		List<Integer> stars = Host.field(host.state(), "lstStar");
		assertEquals(0, (int) stars.get(0));
		// Level 2's star entry is -1, unlike level 1's 0, and tapping it keeps the list showing.
		assertEquals(-1, (int) stars.get(1));
		host.tap(310, 190);
		host.play(1);
		assertEquals("StateLevel", host.state().getClass().getSimpleName());
		host.tap(120, 190);
		assertTrue(host.waitFor("StateGame", 2));
		assertEquals(1, host.settings().getInt("CurrentLevel", 0));
	}

	@Test
	public void homeAndStoreButtonsAndASwipeMovesAPage() {
		Host host = new Host();
		host.toLevels();
		host.touch(MotionEvent.ACTION_DOWN, 500, 400);
		host.frame();
		host.touch(MotionEvent.ACTION_MOVE, 300, 400);
		host.frame();
		host.touch(MotionEvent.ACTION_UP, 300, 400);
		host.play(1);
		// A 200-pixel swipe to the left moves one 640-pixel page.
		assertEquals(640, (int) Host.field(host.state(), "_pageX"));

		// The home button; toLevels then waits for the menu again.
		host.tap(130, 825);
		host.toLevels();
		host.tap(510, 825);
		assertTrue(host.waitFor("StateShop", 2));
		// The shop opened from here records IsHome as false.
		assertFalse(host.settings().getBoolean("IsHome", true));
	}
}
