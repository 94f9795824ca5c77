/*
 * Finds a route over the road network on a grid of sub-tiles, two per tile along each axis, on two
 * levels. Callers add targets with addTarget and start points with addStartParcel, then call
 * calculate. calculate expands parcels in order of an estimated travel time to the target bounding
 * box and records each sub-tile's entry direction in the per-tile markers. It then walks those
 * directions back from the first target reached to build a Way. Targets should be added before
 * starts, because each parcel's estimate is taken from the bounding box when it is enqueued, and
 * calculate wipes the touched markers and the box after every run.
 */
package info.zenromex.theotown.theotownmod.map;

import android.os.SystemClock;

import info.zenromex.theotown.theotownmod.draft.RoadDraft;
import info.zenromex.theotown.theotownmod.map.objects.Road;
import info.zenromex.theotown.theotownmod.map.objects.Way;
import info.zenromex.theotown.theotownmod.stapel2d.util.IntList;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;

public final class Pathfinding {
	/**
	 * Pool of parcels that addToQueue reuses, so that a search allocates few new objects.
	 */
	private final ArrayDeque<Parcel> freeParcels = new ArrayDeque<Parcel>();

	private final City city;

	private final LazyPriorityQueue queue = new LazyPriorityQueue();
	/**
	 * Target bounding box in sub-tile coordinates as min x, min y, max x, max y; it is reset to an
	 * empty box so that the first target sets it.
	 */
	private final int[] targetBB;
	public boolean shortcut;
	/**
	 * Bit mask matched against Road.flags; sub-tiles on roads sharing no bit with it are never
	 * enqueued, start parcels included.
	 */
	public int roadFlags;

	private final int width;
	private final int heigth;
	/**
	 * Once visited, a slot holds 0b100 plus the entry direction; a start slot holds 0b011; so zero
	 * means unvisited.
	 */
	private final short[] markers; // 3 bits per sub tile (entry direction and visited flag), 0x1000: target
	private int levelStride; // cityWidth * cityHeight

	protected Way result;

	/**
	 * Tiles whose markers were still zero when first set, packed as x << 16 | y, so that calculate
	 * clears only those afterwards.
	 */
	private final IntList touchedTilesXY = new IntList();

	private int failedCalculations, doneCalculations;

	public Pathfinding(City city) {
		this.city = city;
		targetBB = new int[4];
		resetTargetBB();
		shortcut = false;
		width = city.width;
		heigth = city.height;
		levelStride = width * heigth;
		markers = new short[width * 2 * heigth]; // Two levels
	}

	/**
	 * The key is the Manhattan distance to the target box, scaled by the road's traffic and speed;
	 * the length so far is carried along but is not part of the key. Example: 10 sub-tiles off the
	 * box, traffic 0.5 and speed 2 give round(10 * 3 / 2) = 15.
	 */
	private void addToQueue(int x, int y, int level, Road road, int lenght) {
		if ((road.flags & roadFlags) == 0) {
			return;
		}

		// Distance outside the box along x; it is zero when x lies between the box edges.
		int difX = Math.max(targetBB[0] - x, x - targetBB[2]);
		if (difX <= 0) {
			difX = 0;
		}
		int difY = Math.max(targetBB[1] - y, y - targetBB[3]);
		if (difY <= 0) {
			difY = 0;
		}
		int distance = difX + difY;

		int estimatedTime = Math.round(distance * (1 + road.trafficAmount * 4f) / road.draft.speed);

		Parcel parcel;
		if (freeParcels.isEmpty()) {
			parcel = new Parcel();
		} else {
			parcel = freeParcels.pop();
		}
		// Sub-tile rows are 2 * width wide, so x = 5, y = 3 on a width of 10 gives 65, which
		// calculate decodes back with % 20 and / 20.
		parcel.xy = width * (y << 1) + x;
		parcel.distance = estimatedTime;
		parcel.lenght = lenght;
		parcel.level = level;

		// Keep the smallest parcel aside, collect the others unsorted in the list
		if (queue.smallestParcel != null && parcel.distance <= queue.smallestParcel.distance) {
			// A new minimum pushes the held one into the list and updates the running list
			// minimum, so smallestParcel stays no greater than any other entry.
			queue.list.add(queue.smallestParcel);
			queue.smallestValueInList = queue.smallestParcel.distance;
			queue.smallestValueSoFarInList.add(queue.smallestValueInList);
			queue.smallestParcel = parcel;
		} else if (queue.smallestParcel == null && parcel.distance <= queue.smallestValueInList
				&& (queue.queue.isEmpty() || parcel.distance <= queue.queue.peek().distance)) {
			// The empty held slot is taken only by a parcel no greater than both the list minimum
			// and the heap top.
			queue.smallestParcel = parcel;
		} else {
			queue.list.add(parcel);
			queue.smallestValueInList = Math.min(parcel.distance, queue.smallestValueInList);
			queue.smallestValueSoFarInList.add(queue.smallestValueInList);
		}
	}

	/**
	 * For each frame and starting sub-tile of a draft, runs a breadth-first search over the tile's
	 * 2x2 sub-tiles along draft.dirs. Index 0 of each result holds the entry bits of the inner
	 * sub-tiles it reaches. Later entries pack each exit as dx << 24, dy << 16, steps << 8 and
	 * direction, with offsets relative to the starting sub-tile.
	 */
	public static int[][] calculateMarkers(RoadDraft draft) {
		int[][] markersByDir = new int[draft.dirs.length][];
		int x, y, lenght, xy, dirs;
		Queue<Parcel> queue;
		for (int frame = 0; frame < markersByDir.length / 4; frame++) {
			for (int dir = 0; dir < 4; dir++) {
				IntList markers = new IntList(25);
				int knownPositions = 0; // 3 bits per sub tile: entry direction and visited flag
				boolean[] done = new boolean[2 * 4];
				queue = new LinkedList<>();
				Parcel parcel = new Parcel();
				parcel.xy = dir;
				parcel.lenght = 0;
				queue.add(parcel);
				while (!queue.isEmpty()) {
					parcel = queue.poll();
					x = parcel.xy % 2;
					y = (int) (parcel.xy / 2);
					lenght = parcel.lenght;
					dirs = draft.dirs[frame * 4 + parcel.xy];
					for (int dir2 = 0; dir2 < 4; dir2++) {
						if (Direction.isIn(1 << dir2, dirs)) {
							xy = x + y * 2 + getDifX(dir2) + getDifY(dir2) * 2;
							if (xy < 0 || xy < 0 || x + getDifX(dir2) < 0 || y + getDifY(dir2) < 0 || x + getDifX(dir2) > 1
									|| y + getDifY(dir2) > 1) {
								// Numbers the eight ways out of the tile, two per side, so each is
								// recorded once, with its smallest step count. Example: start
								// sub-tile 1 at (1,0) leaving in direction 0 reaches x = 2, which
								// gives slot 2 and an entry of dx 1, dy 0, steps 1, direction 0.
								int num = (x + getDifX(dir2) < 0 ? y : 0) + (x + getDifX(dir2) > 1 ? 2 + y : 0)
										+ (y + getDifY(dir2) < 0 ? 4 + x : 0) + (y + getDifY(dir2) > 1 ? 6 + x : 0);
								if (!done[num]) {
									done[num] = true;
									markers.add(((x + getDifX(dir2) - (int) (dir % 2)) << 24)
											| (((y + getDifY(dir2) - (int) (dir / 2)) & 0xff) << 16) | ((lenght + 1) << 8) | dir2);
								}
								continue;
							}
							x += getDifX(dir2);
							y += getDifY(dir2);
							// The starting sub-tile keeps zero bits, so it is never re-entered,
							// and OR-ing this mask in calculate leaves that slot's code unchanged.
							if (xy != dir && (knownPositions >> (xy * 3) & 0b111) == 0b000) { // Check other positions
								Parcel neighbor = new Parcel();
								neighbor.xy = xy;
								neighbor.lenght = lenght + 1;
								queue.add(neighbor);
								knownPositions = ((0xF000 | (~(0b111 << (xy * 3)) & 0xFFF)) & knownPositions)
										| (((dir2 | 0b100) << (xy * 3))); // store entry direction
							}
							x -= getDifX(dir2);
							y -= getDifY(dir2);
						}
					}
				}
				// Prepends the inner mask so that it sits at index 0, ahead of the exits.
				markers.addFirst(knownPositions);
				markersByDir[frame * 4 + dir] = markers.reduce();
			}
		}
		return markersByDir;
	}

	/**
	 * Direction 0 steps +x and direction 2 steps -x; directions 1 and 3 step +y and -y.
	 */
	private static int getDifX(int dir) {
		return ((dir == 0) ? 1 : (dir == 2) ? -1 : 0);
	}

	private static int getDifY(int dir) {
		return ((dir == 1) ? 1 : (dir == 3) ? -1 : 0);
	}

	private void resetTargetBB() {
		targetBB[0] = Integer.MAX_VALUE;
		targetBB[1] = Integer.MAX_VALUE;
		targetBB[2] = 0;
		targetBB[3] = 0;
	}

	/**
	 * Coordinates are in sub-tiles. The start slot gets 0b011, which ends the trace-back in
	 * calculate and, being nonzero, blocks revisits.
	 */
	public final void addStartParcel(int x, int y, int level) {

		// Boundary check
		if (!city.isValid(x / 2, y / 2) || x < 0 || y < 0) {
			return;
		}
		// Only start on existing roads
		Road road = city.getTile(x / 2, y / 2).getRoad(level);
		if (road == null) {
			return;
		}

		addToQueue(x, y, level, road, 0);
		// touchTile must run before the marker is set, because it records only tiles whose markers
		// are still zero on both levels.
		touchTile(x / 2, y / 2);
		markers[width * (x / 2) + y / 2 + level * levelStride] |= 0b11 << (x % 2 + (y % 2) * 2) * 3; // Set marker
	}

	/**
	 * Only the tile flag 0x1000 is set, so reaching any sub-tile of a flagged tile on that level
	 * ends the search.
	 */
	public final void addTarget(MapArea area) {
		int x, y, level;
		for (int i = 0; i < area.parcels.size; i++) {
			x = area.getParcelX(i);
			y = area.getParcelY(i);
			level = area.getParcelLevel(i);

			// Boundary check
			if (!city.isValid(x / 2, y / 2) || x < 0 || y < 0) {
				continue;
			}
			// Only targets on existing roads
			Road road = city.getTile(x / 2, y / 2).getRoad(level);
			if (road == null) {
				continue;
			}

			targetBB[0] = Math.min(targetBB[0], x);
			targetBB[1] = Math.min(targetBB[1], y);
			targetBB[2] = Math.max(targetBB[2], x);
			targetBB[3] = Math.max(targetBB[3], y);

			touchTile(x / 2, y / 2);
			markers[width * (x / 2) + y / 2 + level * levelStride] |= 0b1000000000000; // Set marker
		}
	}

	/**
	 * Checks the clock and the interrupt flag every 256 iterations; a timeout or interrupt drops
	 * the queue and leaves result null.
	 */
	public final void calculate(int maxMillis) {
		result = null;
		int i = 0;
		int x, y, tileX, tileY, level;
		Road road;
		Parcel parcel;
		Tile tile;
		int markerPosition, subTile;
		long startTime = SystemClock.uptimeMillis();
		// Take parcels from Queue
		while (queue.smallestParcel != null || !queue.queue.isEmpty() || !queue.list.isEmpty()) {
			if ((++i & 0xFF) == 0 && ((int) (SystemClock.uptimeMillis() - startTime) >= maxMillis
					|| Thread.currentThread().isInterrupted())) {
				queue.clear(); // Throw queue away, so no residues stay at one of the next calculations
				break;
			}
			// Next parcel, the one with the smallest distance
			if (queue.smallestParcel != null) {
				parcel = queue.smallestParcel;
				queue.smallestParcel = null;
			} else {
				parcel = null;
				// The list is drained only when its minimum beats the heap top. Walking from the
				// end, larger entries move into the heap until the entry equal to the minimum, or
				// the first entry, is taken; the prefix minima then give the minimum of what
				// remains.
				if (queue.queue.isEmpty() || queue.queue.peek().distance > queue.smallestValueInList) {
					// Move list entries into the priority queue until the smallest one is found
					int index = queue.list.size() - 1;
					while (index >= 0) {
						Parcel candidate = queue.list.remove(index);
						queue.smallestValueSoFarInList.remove(index);
						if (candidate.distance > queue.smallestValueInList && index != 0) {
							queue.queue.add(candidate);
							index--;
							continue;
						}
						if (index > 0) {
							index--;
							queue.smallestValueInList = queue.smallestValueSoFarInList.data[index];
						} else {
							queue.smallestValueInList = Integer.MAX_VALUE;
						}
						parcel = candidate;
						break;
					}
				}
				if (parcel == null) {
					parcel = queue.queue.poll();
				}
			}
			// The parcel returns to the pool here, so all of its fields are read below before any
			// addToQueue can hand it out again.
			freeParcels.add(parcel);
			x = parcel.xy % (width * 2);
			y = (int) (parcel.xy / (width * 2));
			subTile = x % 2 + (y % 2) * 2;
			tileX = x / 2;
			tileY = y / 2;
			level = parcel.level;
			tile = city.getTile(tileX, tileY);
			road = tile.getRoad(level);
			markerPosition = width * tileX + tileY + level * levelStride;
			// On level 1 without a road, a level-0 road counts only if it is a ramp (nonzero
			// dLevel), and its level-0 marker is used.
			if (level == 1 && road == null) {
				road = tile.getRoad(0);
				markerPosition = width * tileX + tileY + 0 * levelStride;
				if (road == null || road.dLevel == 0) {
					road = null;
				}
			}
			// Is Target?
			int marker = markers[markerPosition];
			int lenght = parcel.lenght;
			if (road != null) {
				if ((marker & 0b1000000000000) != 0) {
					// Follow the stored directions back to the start
					result = new Way(lenght);
					// Follows entry codes backwards until the start code 0b011; a zero code drops
					// the result.
					for (int dirs = (marker >> (subTile * 3)) & 0b111; dirs != 0b011;) {
						Road road2 = city.getTile(tileX, tileY).getRoad(level);
						// Stepping back against a ramp's dLevel means that the previous sub-tile
						// was on level 1.
						if (level == 0 && road2 != null && road2.dLevel == Direction.opposite(1 << (dirs & 0b11))) {
							level = 1;
						}
						x -= getDifX(dirs & 0b11);
						y -= getDifY(dirs & 0b11);
						tileX = x / 2;
						tileY = y / 2;
						if (dirs == 0) {
							result = null;
							break;
						}
						tile = city.getTile(tileX, tileY);
						road = tile.getRoad(level);
						if (level == 1 && road == null) {
							level = 0;
							road = tile.getRoad(0);
							if (road == null || road.dLevel == 0) {
								result = null;
								break;
							}
						}
						markerPosition = width * tileX + tileY + level * levelStride;
						marker = markers[markerPosition];
						// Stops a trace that runs longer than the recorded path length, such as
						// one caught in a cycle.
						if (result.size >= lenght) {
							result = null;
							break;
						}
						result.addDir(1 << (dirs & 0b11));

						dirs = marker >> ((x % 2 + (y % 2) * 2) * 3) & 0b111;
					}
					if (result != null) {
						result.setStart(x, y, level);
					}
					queue.clear(); // Throw queue away, so no residues stay at one of the next calculations
					break; // Stop searching
				} else {
					// When no other sub-tile of this tile is marked, the draft's precalculated
					// crossings replace step-by-step expansion. The inner mask marks every
					// reachable sub-tile at once, and each exit is enqueued with its step count as
					// cost.
					if ((marker & ~(0b111 << (subTile * 3))) == 0) { // Shortcut with the precalculated markers of the tile
						int markers[] = road.draft.pathfindingMarkers[road.frame * 4 + subTile];

						int newPos = marker | markers[0];
						this.markers[markerPosition] = (short) newPos; // Update marker
						for (int i2 = 1; i2 < markers.length; i2++) {
							int cost = (markers[i2] >> 8) & 0xFF;
							int dir = markers[i2] & 0xFF;
							int x2 = x + (markers[i2] >> 24);
							// Shifting left 8 and then arithmetically right 24 sign-extends the dy
							// byte.
							int y2 = y + ((markers[i2] << 8) >> 24);
							if (x2 < 0 || y2 < 0 || x2 / 2 >= city.width || y2 / 2 >= city.height)
								continue;
							tile = city.getTile(x2 / 2, y2 / 2);
							int level2 = level;
							// Leaving a level-0 ramp in its dLevel direction moves up to level 1;
							// arriving on level 1 where only a level-0 ramp facing back exists
							// drops to level 0.
							if (level == 0 && road.dLevel != 0 && road.dLevel == 1 << dir) {
								level2 = 1;
							} else if (level2 == 1 && tile.getRoad(level2) == null) {
								Road road2 = tile.getRoad(0);
								if (road2 != null && road2.dLevel == Direction.opposite(1 << dir)) {
									level2 = 0;
								}
							}
							if (tile.getRoad(level2) == null) {
								continue;
							}
							markerPosition = width * (x2 / 2) + y2 / 2 + level2 * levelStride;
							subTile = x2 % 2 + (y2 % 2) * 2;
							int marker_ = this.markers[markerPosition];
							if (marker_ == 0) {
								touchTile(x2 / 2, y2 / 2);
							}
							if (((marker_ >> (subTile * 3)) & 0b111) != 0)
								continue;
							// The current tile's road supplies the flags, traffic and speed for
							// the neighbour's estimate.
							addToQueue(x2, y2, level2, road, lenght + cost);
							// Clears this slot's three bits and keeps the upper four bits,
							// including the target flag, then stores 0b100 plus the entry
							// direction.
							this.markers[markerPosition] = (short) (((0xF000 | (~(0b111 << (subTile * 3)) & 0xFFF)) & marker_)
									| (((dir | 0b100) << (subTile * 3)))); // add marker
						}
					} else { // Step to the direct neighbours
						// Moves one sub-tile per allowed direction and changes level only when the
						// step crosses into another tile.
						int origDirs = road.draft.dirs[road.frame * 4 + subTile];
						for (int dir = 0; dir < 4; dir++) {
							if (Direction.isIn(1 << dir, origDirs)) {
								x += getDifX(dir);
								y += getDifY(dir);
								if (x >= 0 && y >= 0 && x / 2 < city.width && y / 2 < city.height) {
									int level2 = level;
									Tile tile2 = city.getTile(x / 2, y / 2);
									if (tile != tile2) {
										if (level2 == 0 && road.dLevel != 0 && road.dLevel == 1 << dir) {
											level2 = 1;
										} else if (level2 == 1 && tile2.getRoad(level2) == null) {
											Road road2 = tile2.getRoad(0);
											if (road2 != null && road2.dLevel == Direction.opposite(1 << dir)) {
												level2 = 0;
											}
										}
									}
									if (tile2.getRoad(level2) != null) {
										markerPosition = width * (x / 2) + y / 2 + level2 * levelStride;
										subTile = x % 2 + (y % 2) * 2;
										marker = markers[markerPosition];
										if (marker == 0) {
											touchTile(x / 2, y / 2);
										}
										if (((marker >> (subTile * 3)) & 0b111) == 0) {
											addToQueue(x, y, level2, road, lenght + 1);
											markers[markerPosition] = (short) (((0xF000 | (~(0b111 << (subTile * 3)) & 0xFFF)) & marker)
													| (((dir | 0b100) << (subTile * 3)))); // add marker
										}
									}
								}
								x -= getDifX(dir);
								y -= getDifY(dir);
							}
						}
					}
				}
			}
		}
		// Ways of two directions or fewer are discarded and reported through shortcut instead.
		if (result != null && result.size <= 2) {
			// No calculation for such short ways, but optimize these ways
			result = null;
			shortcut = true;
		} else {
			shortcut = false;
		}
		// Clears both levels of every touched tile, so the next run starts from zero markers.
		for (int j = 0; j < touchedTilesXY.size; j++) {
			x = (touchedTilesXY.data[j] >>> 16);
			y = (touchedTilesXY.data[j] & 65535);
			markers[width * x + y] = 0; // Delete markers
			markers[width * x + y + levelStride] = 0;
		}
		touchedTilesXY.size = 0;
		resetTargetBB();
		doneCalculations++;
		if (!hasResult()) {
			failedCalculations++;
		}
	}

	/**
	 * Registers a tile the first time any of its markers on either level is about to be set.
	 */
	private void touchTile(int x, int y) {
		if (markers[x * width + y] == 0 && markers[x * width + y + levelStride] == 0) {
			touchedTilesXY.add(x << 16 | y);
		}
	}

	public final Way getResult() {
		return result;
	}

	public final boolean hasResult() {
		return result != null;
	}

	/**
	 * A held minimum, an unsorted list with running prefix minima, and a heap that takes list
	 * entries only when the list is drained.
	 */
	private static final class LazyPriorityQueue {
		Queue<Parcel> queue;
		Parcel smallestParcel; // smallest key
		List<Parcel> list;
		/** Minimum of the list up to each index. */
		IntList smallestValueSoFarInList;
		int smallestValueInList;

		LazyPriorityQueue() {
			this.queue = new PriorityQueue<>();
			this.list = new ArrayList<>();
			this.smallestValueSoFarInList = new IntList();
			this.smallestValueInList = Integer.MAX_VALUE;
		}

		final void clear() {
			smallestParcel = null;
			smallestValueInList = Integer.MAX_VALUE;
			list.clear();
			smallestValueSoFarInList.size = 0;
			queue.clear();
		}
	}

	private static final class Parcel implements Comparable {
		int xy;
		int level;
		int distance;
		int lenght;

		@Override
		public final int compareTo(Object object) {
			// Orders parcels by estimated time alone, for the heap.
			return distance - ((Parcel) object).distance;
		}
	}

}
