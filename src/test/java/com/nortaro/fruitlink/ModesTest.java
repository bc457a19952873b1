/*
 * Robolectric tests of the two play modes, started from the menu: endless at 490,590 and free
 * style at 490,710. Each waits for the game to reach Wait, plays, and checks the final points:
 * endless saves them under Score-2 and free style under Score-1.
 */
package com.nortaro.fruitlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModesTest {
	@Test
	public void endlessAddsCellsAndAFullBoardEndsTheRunKeepingItsScore() {
		Host host = new Host();
		host.toMenu();
		host.tap(490, 590);
		assertTrue(host.waitForGame("Wait", 10));
		StateGame game = (StateGame) host.state();
		assertEquals(StateGame.GameMode.Endless, game.mode);
		Board board = Host.field(game, "_board");
		host.tapPair();
		host.waitForGame("Wait", 3);
		// Counted after one pair is removed, so any growth after 3.5 seconds comes from endless
		// adding cells.
		int cells = board.totalCell;
		host.play(3.5);
		assertTrue(board.totalCell > cells);
		// Setting 72 cells, a full board, must end the run within the wait.
		board.totalCell = 72;
		assertTrue(host.waitForGame("FinishGame", 3));
		int score = Host.field(game, "_points");
		assertTrue(score > 0);
		assertEquals(score, host.settings().getInt("Score-2", 0));
	}

	@Test
	public void clearingTheFreeStyleBoardWinsAndKeepsItsScore() {
		Host host = new Host();
		host.toMenu();
		host.tap(490, 710);
		assertTrue(host.waitForGame("Wait", 10));
		StateGame game = (StateGame) host.state();
		assertEquals(StateGame.GameMode.FreeStyle, game.mode);
		host.linkAll(0);
		assertEquals("FinishGame", Host.field(game, "_state").toString());
		assertTrue(((Board) Host.field(game, "_board")).checkBoardEmpty());
		assertEquals((int) Host.field(game, "_points"), host.settings().getInt("Score-1", 0));
	}
}
