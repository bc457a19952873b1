package com.nortaro.fruitlink;

/**
 * A board cell or screen point. level and preNode are the path search's segment count and the
 * previous node of the path.
 */
public class Coord {
	public int x;
	public int y;
	public int level;
	public Coord preNode;

	public Coord(int x, int y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public boolean equals(Object other) {
		// Only x and y count, not level or preNode, so two path nodes on one cell are equal.
		return other instanceof Coord && ((Coord) other).x == x && ((Coord) other).y == y;
	}

	@Override
	public int hashCode() {
		return x * 31 + y;
	}
}
