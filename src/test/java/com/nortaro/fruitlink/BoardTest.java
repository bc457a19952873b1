/*
 * Checks the board's rules without the app: linking paths and their turn limit, level generation,
 * gold lifetime, refresh, filling and falling. One helper builds a board from text rows, and
 * another counts the turns of the path the board finds.
 */
package com.nortaro.fruitlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class BoardTest {
	/** A board from 9 rows of 8 cells: '.' empty, '#' rock, 'a' 'b' ... fruit types 1, 2 ... */
	private static Board board(String... rows) {
		Board board = new Board();
		for (int x = 0; x < board.col; x++) {
			for (int y = 0; y < board.row; y++) {
				// Text rows fill only columns 1 to 8 and rows 1 to 9; every cell outside them is
				// empty.
				char c = x == 0 || y == 0 || x > 8 || y > 9 ? '.' : rows[y - 1].charAt(x - 1);
				board.getSquares()[x][y] = new Square(c == '.' ? Square.Type.sqEmpty
						: c == '#' ? Square.Type.stone : Square.numToType(c - 'a' + 1));
			}
		}
		return board;
	}

	private static final String EMPTY = "........";

	/**
	 * Answers -1 when no path is found. Otherwise a middle point is a turn when its neighbours on
	 * the path differ in both x and y: (1,1),(2,1),(2,2) gives (1-2)*(1-2)=1, a turn, while
	 * (1,1),(2,1),(3,1) gives 0.
	 */
	private static int turns(Board board, int x1, int y1, int x2, int y2) {
		Match path = board.isCanFindpath(new Coord(x1, y1), new Coord(x2, y2));
		if (path.isEmpty()) {
			return -1;
		}
		int turns = 0;
		for (int i = 1; i < path.size() - 1; i++) {
			Coord a = path.get(i - 1), c = path.get(i + 1);
			turns += (a.x - c.x) * (a.y - c.y) != 0 ? 1 : 0;
		}
		return turns;
	}

	@Test
	public void pathsTakeAtMostTwoTurnsAroundOtherCells() {
		assertEquals(0, turns(board("a..a....", EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY), 1, 1, 4, 1));
		assertEquals(0, turns(board("ab......", "a.......", EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY), 1, 1, 1, 2));
		assertEquals(1, turns(board("a.......", "........", "##.a....", EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY), 1, 1, 4, 3));
		// The target is walled on three sides, so the path must come up from below it, taking two
		// turns.
		assertEquals(2, turns(board("a#......", "..#.....", ".#a#....", EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY), 1, 1, 3, 3));
		// The start is walled in on its right and below, so nothing is found.
		assertEquals(-1, turns(board("a#......", "#.#.....", ".#a#....", EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY), 1, 1, 3, 3));
		// Here the target is walled on all four sides.
		assertEquals(-1, turns(board("a.......", "..#.....", ".#a#....", "..#.....", EMPTY, EMPTY, EMPTY, EMPTY, EMPTY), 1, 1, 3, 3));
		// Adjacent cells of different fruits never link.
		assertEquals(-1, turns(board("ab......", EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY), 1, 1, 2, 1));
	}

	private static LevelInfo level(LevelInfo.TargetMode mode, int types, int gold) {
		LevelInfo info = new LevelInfo();
		info.level = 20;
		info.mode = mode;
		info.time = 60;
		info.total = 72;
		info.numberType = types;
		info.fallType = Board.FallType.None;
		info.bGold = gold;
		info.targetGold = gold;
		info.timeCollectGold = 30;
		for (int x = 0; x < 8; x++) {
			for (int y = 0; y < 9; y++) {
				info.matrix[x][y] = 99;
			}
		}
		return info;
	}

	@Test
	public void generateDealsEvenCountsInsideAnEmptyBorderAndPlacesTheGold() {
		// Several type counts, up to 32, must each leave every fruit type with an even count, so
		// all cells can pair off.
		for (int types : new int[] {5, 7, 10, 15, 32}) {
			Board board = new Board();
			board.generate(level(LevelInfo.TargetMode.Gold, types, 2));
			Map<Square.Type, Integer> counts = new HashMap<Square.Type, Integer>();
			int gold = 0;
			for (int x = 0; x < board.col; x++) {
				for (int y = 0; y < board.row; y++) {
					Square square = board.getSquare(x, y);
					boolean border = x == 0 || y == 0 || x == board.col - 1 || y == board.row - 1;
					assertEquals(border, square.isEmpty());
					counts.merge(square.getType(), 1, Integer::sum);
					// Counts the cells whose visibleGift is 7; the level asks for 2 gold.
					gold += square.visibleGift == 7 ? 1 : 0;
				}
			}
			counts.remove(Square.Type.sqEmpty);
			for (int count : counts.values()) {
				assertEquals(0, count % 2);
			}
			assertEquals(2, gold);
			assertFalse(board.solutions().isEmpty());
		}
	}

	@Test
	public void goldLastsAboutTheLevelsTimeGold() {
		LevelInfo info = level(LevelInfo.TargetMode.Gold, 10, 2);
		info.timeCollectGold = 60;
		Board board = new Board();
		board.generate(info);
		// After one 0.1 s tick, each gold cell's maxTime must lie between 55 and 72 for the 60
		// seconds asked.
		board.decreaseTime(0.1);
		int gold = 0;
		for (int x = 1; x < 9; x++) {
			for (int y = 1; y < 10; y++) {
				Square square = board.getSquare(x, y);
				if (square.gift == Square.Gift.Gold) {
					gold++;
					assertTrue("lasts " + square.maxTime, square.maxTime >= 55 && square.maxTime <= 72);
				}
			}
		}
		assertEquals(2, gold);
	}

	@Test
	public void refreshKeepsTheFruitsAndLeavesAMove() {
		Board board = new Board();
		board.generate(level(LevelInfo.TargetMode.Time, 32, 0));
		// Clears rows 1, 3, 5, 7 and 9, which is 40 of the 72 inner cells, so the refresh works on
		// a sparse board; the per-type counts, empties included, must not change.
		for (int x = 1; x < 9; x++) {
			for (int y = 1; y < 10; y += 2) {
				board.del(x, y);
			}
		}
		Map<Square.Type, Integer> before = new HashMap<Square.Type, Integer>();
		for (int x = 1; x < 9; x++) {
			for (int y = 1; y < 10; y++) {
				before.merge(board.getSquare(x, y).getType(), 1, Integer::sum);
			}
		}
		board.refreshBoard();
		Map<Square.Type, Integer> after = new HashMap<Square.Type, Integer>();
		for (int x = 1; x < 9; x++) {
			for (int y = 1; y < 10; y++) {
				after.merge(board.getSquare(x, y).getType(), 1, Integer::sum);
			}
		}
		assertEquals(before, after);
		assertFalse(board.solutions().isEmpty());
	}

	@Test
	public void fillSpacesFillsTheEmptyCellsInsideTheBorderOnly() {
		Board board = board("ab......", EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, "....#...");
		board.fillSpaces();
		for (int x = 0; x < board.col; x++) {
			for (int y = 0; y < board.row; y++) {
				boolean border = x == 0 || y == 0 || x == board.col - 1 || y == board.row - 1;
				assertEquals(border, board.getSquare(x, y).isEmpty());
			}
		}
		// The lettered fruit and the rock keep their places while the empty cells around them
		// fill.
		assertTrue(board.getSquare(1, 1).equals(Square.Type.Type1));
		assertTrue(board.getSquare(5, 9).isRock());
	}

	@Test
	public void cellsFallTowardsTheLevelsSide() {
		String middle = "...ab...";
		// Each case gives the side, then where a (column 4) and b (column 5) of row 5 must end;
		// both slide to that side in the same order.
		Object[][] cases = {{Board.FallType.Bottom, 4, 9, 5, 9}, {Board.FallType.Top, 4, 1, 5, 1},
				{Board.FallType.Left, 1, 5, 2, 5}, {Board.FallType.Right, 7, 5, 8, 5}};
		for (Object[] fall : cases) {
			Board board = board(EMPTY, EMPTY, EMPTY, EMPTY, middle, EMPTY, EMPTY, EMPTY, EMPTY);
			board.fallType = (Board.FallType) fall[0];
			board.calcFallMovements();
			board.applyFall();
			assertTrue(fall[0].toString(), board.getSquare((Integer) fall[1], (Integer) fall[2]).equals(Square.Type.Type1));
			assertTrue(fall[0].toString(), board.getSquare((Integer) fall[3], (Integer) fall[4]).equals(Square.Type.Type2));
		}
	}
}
