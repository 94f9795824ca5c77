/*
 * Expands rail pathfinding nodes on a grid of half-tile cells, two per tile in each direction, for
 * one ground level. addPoint checks a cell's bounds and visited mark, works out which of the four
 * direction bits the tile's rail lets a train leave that quadrant by, honouring the traffic side,
 * and queues a pooled Point when a requested direction survives. The queue orders points by
 * Chebyshev distance to target tile (tx, ty), and visited keeps each queued cell's arrival
 * direction.
 */
package info.zenromex.theotown.theotownmod.map;

import info.zenromex.theotown.theotownmod.map.objects.Rail;
import info.zenromex.theotown.theotownmod.map.objects.Way;
import info.zenromex.theotown.theotownmod.resources.Settings;
import info.zenromex.theotown.theotownmod.stapel2d.util.IntList;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;

public final class TrainPathfinding {
							// touched: y * 2 * width + x
	public int groundLevel, width, sDir;
	private City city;
	private int height;
	public int sx, sy, tx, ty;
	public IntList touchedTilesXY = new IntList();
	public byte visited[][];
	public Way way;
	public Queue<Point> q;
	public List<Point> unusedPoints = new ArrayList<>();
	
	public TrainPathfinding(City city) {
		this.city = city;
		// Two cells per tile on each axis; -1 marks a cell not yet queued.
		visited = new byte[city.width * 2][city.height * 2];
		for (int i = 0; i < visited.length; i++)
			Arrays.fill(visited[i], (byte) -1);
		q = new PriorityQueue<>();
		width = city.width;
		height = city.height;
	}

	/**
	 * Steps one cell in dir and checks the result stays in the same tile's 2×2 block; for example,
	 * x=1 stepped by +1 in x gives 2, so false.
	 */
	private static boolean stillWithin(int x, int y, int dir) {
		x += Direction.differenceX(dir);
		y += Direction.differenceY(dir);
		return x >= 0 && y >= 0 && x <= 1 && y <= 1;
	}

	public final Point addPoint(int x, int y, int fromDir, int dir, int l) {
		// Negative values are rejected first because Java's x / 2 turns -1 into 0, which would
		// pass as tile 0.
		if (x < 0 || y < 0 || !city.isValid(x / 2, y / 2))
			return null;
		if (visited[x][y] != -1)
			return null;
		// Recorded before the rail check, so cells without rail or allowed direction are listed
		// too, even though visited stays -1 for them.
		touchedTilesXY.add(y * 2 * width + x);
		Rail rail = city.getTile(x / 2, y / 2).rail[groundLevel];
		if (rail == null)
			return null;
		int checked = 0;
		int rx = x % 2, ry = y % 2;
		// Low four bits are the rail's direction mask; directions are single bits 1, 2, 4 and 8,
		// as the loop below steps through.
		int railDir = rail.frame % 16;
		for (int dir2 = 1; dir2 <= 8; dir2 *= 2) {
			int ldir2 = Settings.leftSideTraffic ? Direction.turnCW(dir2) : Direction.turnCCW(dir2);
			// Only quadrants on the lane side for travel in dir2 may leave in dir2.
			if (!stillWithin(rx, ry, ldir2))
				continue;
			if (Direction.countDirections(railDir) == 2 && Direction.opposite(railDir) != railDir) {
				if (Direction.isIn(dir2, railDir) && (
					!stillWithin(rx, ry, dir2) || !Direction.isIn(dir2, ldir2)))
					checked += dir2;
				else
				if (Direction.isIn(Direction.opposite(dir2), railDir) &&
						stillWithin(rx, ry, dir2) && !Direction.isIn(dir2, ldir2))
					checked += dir2;
			}
			else
			if (Direction.isIn(dir2, railDir))
				checked += dir2;
			else
			if (Direction.isIn(Direction.opposite(dir2), railDir)) {
				if (stillWithin(rx, ry, dir2))
					checked += dir2;
			}
			else if (ldir2 == railDir) {
				if (stillWithin(rx, ry, dir2))
					checked += dir2;
			}
		}
		// Intersects requested directions with allowed ones; when nothing remains, no point is
		// queued and the cell stays unvisited.
		int ndir = dir & checked;
		if (ndir == 0)
			return null;
		// Target is in tiles, so it is doubled to cells; target (3,4) and cell (2,5) give max(4,3)
		// = 4.
		int h = Math.max(Math.abs(tx * 2 - x), Math.abs(ty * 2 - y));
		// Reuses a pooled point from the list's end, so no elements shift.
		Point point = unusedPoints.isEmpty() ? new Point() : unusedPoints.remove(unusedPoints.size() - 1);
		point.xy = y * 2 * width + x;
		point.distance = h;
		point.dir = ndir;
		point.lastDir = fromDir;
		point.length = l;
		q.add(point);
		visited[x][y] = (byte) fromDir;
		return point;
	}

	/**
	 * Ordered by heuristic distance alone, ignoring length; a non-Point compares as equal.
	 */
	public static final class Point implements Comparable {
		public int xy;
		int distance;
		int lastDir;
		public int dir, length;

		private Point() {}
		
		@Override
		public final int compareTo(Object other) {
			return other instanceof Point ?
					distance - ((Point) other).distance : 0;
		}
	}
}
