/*
 * Plays the game screen end to end through Host, with real taps on the board and on the booster,
 * pause and result buttons. Checks read private fields by reflection and read the Settings
 * preferences. On a win, a server started by Host receives the score the game sends.
 */
package com.nortaro.fruitlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.nortaro.standin.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	@Test
	public void aLinkablePairIsRemovedAndScoredAndADifferentFruitKeepsTheBoard() {
		Host host = new Host();
		StateGame game = host.startLevelOne();
		Board board = Host.field(game, "_board");
		Match pair = board.solutions();
		Coord first = pair.get(0), last = pair.get(pair.size() - 1);
		host.tapCell(first);
		host.tapCell(last);
		assertTrue(host.waitForGame("Wait", 3));
		assertTrue(board.getSquare(first.x, first.y).isEmpty());
		assertTrue(board.getSquare(last.x, last.y).isEmpty());
		// One pair scores 10 and leaves 14 cells, so level one starts here with 16.
		assertEquals(10, (int) Host.field(game, "_points"));
		assertEquals(14, board.totalCell);

		Coord one = null, other = null;
		// Finds the first selectable cell, then the first selectable cell of another fruit type.
		for (int x = 1; x < 9 && other == null; x++) {
			for (int y = 1; y < 10 && other == null; y++) {
				if (!board.isCanSelect(x, y)) {
					continue;
				}
				if (one == null) {
					one = new Coord(x, y);
				} else if (board.getSquare(x, y).getType() != board.getSquare(one.x, one.y).getType()) {
					other = new Coord(x, y);
				}
			}
		}
		host.tapCell(one);
		host.tapCell(other);
		host.play(0.5);
		assertFalse(board.getSquare(one.x, one.y).isEmpty());
		assertFalse(board.getSquare(other.x, other.y).isEmpty());
		assertEquals(14, board.totalCell);
		// A mismatched second tap removes nothing and becomes the new first selection.
		assertEquals(other, Host.field(game, "_selectedSquareFirst"));
	}

	@Test
	public void eachBoosterWorksOnceAndNoneWithoutStock() {
		Host host = new Host();
		host.settings().edit().putInt("CampaignHint", 1).putInt("CampaignRefresh", 1).putInt("CampaignTime", 1)
				.putInt("CampaignBoom", 1).commit();
		StateGame game = host.startLevelOne();
		// The bar at y 835 holds time at 49, hint at 183, refresh at 319, boom at 455 and pause at
		// 593.
		host.tap(183, 835);
		assertEquals(0, host.settings().getInt("CampaignHint", -1));
		assertEquals(0.0, (double) Host.field(game, "_animHintTime"), 0.2);
		host.play(6);
		host.tap(183, 835);
		assertEquals(0, host.settings().getInt("CampaignHint", -1));
		// With no hint left, a tap starts nothing, so the hint timer keeps running past 5 seconds.
		assertTrue((double) Host.field(game, "_animHintTime") >= 5.0);

		double time = Host.field(game, "_remainingTime");
		host.tap(49, 835);
		assertEquals(0, host.settings().getInt("CampaignTime", -1));
		// The time booster adds 10 seconds, give or take the frames played.
		assertEquals(time + 10, (double) Host.field(game, "_remainingTime"), 1);

		host.tapPair();
		// Tapped just after a pair, refresh is not spent. Once the board is back in Wait with
		// nothing left to delete, the next tap spends it.
		host.tap(319, 835);
		assertEquals(1, host.settings().getInt("CampaignRefresh", -1));
		assertTrue(host.waitForGame("Wait", 3));
		assertTrue(((List<?>) Host.field(game, "_lstDeleteCells")).isEmpty());
		host.tap(319, 835);
		assertEquals(0, host.settings().getInt("CampaignRefresh", -1));
		assertEquals("RefreshBoard", Host.field(game, "_state").toString());
		assertTrue(host.waitForGame("Wait", 3));
		// With no refresh left, a tap leaves the board in Wait.
		host.tap(319, 835);
		assertEquals("Wait", Host.field(game, "_state").toString());

		host.tap(455, 835);
		assertEquals(0, host.settings().getInt("CampaignBoom", -1));
		assertTrue((boolean) Host.field(game, "_bActiveBoom"));
		Board board = Host.field(game, "_board");
		Coord cell = board.solutions().get(0);
		// With boom armed, one tap removes two cells, the tapped one among them, taking the count
		// from 14 down to 12.
		host.tapCell(cell);
		assertTrue(host.waitForGame("Wait", 3));
		assertTrue(board.getSquare(cell.x, cell.y).isEmpty());
		assertEquals(12, board.totalCell);
		// Without stock, the boom button no longer arms.
		host.tap(455, 835);
		assertFalse((boolean) Host.field(game, "_bActiveBoom"));
	}

	@Test
	public void pauseResumesRetriesAndLeavesForTheLevelsOrHome() {
		Host host = new Host();
		StateGame game = host.startLevelOne();
		host.tap(593, 835);
		assertEquals("PauseGame", Host.field(game, "_state").toString());
		host.back();
		host.play(1);
		// The pause panel's buttons sit at y 434: resume at 117, retry at 248, level list at 380
		// and home at 511.
		host.tap(117, 434);
		host.play(0.5);
		assertEquals("Wait", Host.field(game, "_state").toString());

		host.tap(593, 835);
		host.play(1);
		host.tap(248, 434);
		host.play(0.5);
		assertEquals(1, host.settings().getInt("Fail1", 0));
		assertTrue(host.waitForGame("Wait", 10));

		host.tap(593, 835);
		host.play(1);
		host.tap(380, 434);
		assertTrue(host.waitFor("StateLevel", 2));
		host.play(2);
		host.tap(120, 190);
		assertTrue(host.waitForGame("Wait", 15));
		host.tap(593, 835);
		host.play(1);
		host.tap(511, 434);
		assertTrue(host.waitFor("StateMenu", 2));
	}

	@Test
	public void winningSavesTheLevelTellsTheServerAndNextPlaysTheNextLevel() throws Exception {
		GameServer server = Host.startServer(1);
		try {
			Host host = new Host();
			host.settings().edit().putInt("CampaignCoin", 5).commit();
			StateGame game = host.startLevelOne();
			// Links every pair with no pause until the board stops taking taps.
			host.linkAll(0);
			assertEquals("FinishGame", Host.field(game, "_state").toString());
			int score = Host.field(game, "_points");
			// A win unlocks level 2 under the key "2", stores the score as Score1 and takes no
			// coins.
			assertTrue(host.settings().getBoolean("2", false));
			assertEquals(score, host.settings().getInt("Score1", 0));
			assertTrue(host.settings().getInt("Star1", 0) >= 1);
			assertTrue(host.settings().getInt("CampaignCoin", 0) >= 5);
			host.until(() -> !server.statistics.isEmpty(), 3);
			String[] received = server.statistics.get(0);
			// Field 1 of the received record holds the level and field 4 the score.
			assertEquals("1", received[1]);
			assertEquals(String.valueOf(score), received[4]);
			assertEquals("0", received[5]);

			host.play(3);
			// The result panel's next button; 320, 459 is its retry.
			host.tap(465, 459);
			host.play(0.5);
			assertEquals(2, host.settings().getInt("CurrentLevel", 0));
			assertEquals(2, game._levelInfo.level);
			assertTrue(host.waitForGame("Wait", 15));
		} finally {
			Host.stopServer(server);
		}
	}

	@Test
	public void runningOutOfTimeLosesCountsAFailAndRetryPlaysAgain() throws Exception {
		Host host = new Host();
		StateGame game = host.startLevelOne();
		java.lang.reflect.Field remaining = StateGame.class.getDeclaredField("_remainingTime");
		remaining.setAccessible(true);
		// Leaves a tenth of a second on the clock so the level runs out within the next frames.
		remaining.setDouble(game, 0.1);
		host.play(2);
		assertEquals("GameOver", Host.field(game, "_state").toString());
		assertEquals(1, host.settings().getInt("Fail1", 0));
		host.play(2);
		host.tap(320, 459);
		host.play(0.5);
		assertNotEquals("GameOver", Host.field(game, "_state").toString());
		assertTrue(host.waitForGame("Wait", 10));
		// Retry restarts the clock near 83 seconds.
		assertEquals(83, (double) Host.field(game, "_remainingTime"), 1);
	}

	@Test
	public void aScoreLevelClearedWithoutCombosLosesAndWithThemWins() {
		Host host = new Host();
		host.settings().edit().putBoolean("3", true).commit();
		StateGame game = host.startLevel(495, 190);
		assertEquals(LevelInfo.TargetMode.Score, game._levelInfo.mode);
		// With pairs two seconds apart the score falls short and the level is lost; with pairs
		// back to back the score reaches at least the one-star mark.
		host.linkAll(2);
		assertEquals("GameOver", Host.field(game, "_state").toString());
		assertEquals(1, host.settings().getInt("Fail3", 0));

		host.play(2);
		host.tap(320, 459);
		assertTrue(host.waitForGame("Wait", 15));
		host.linkAll(0);
		assertEquals("FinishGame", Host.field(game, "_state").toString());
		assertTrue((int) Host.field(game, "_points") >= game._levelInfo.nStar1);
	}
}
