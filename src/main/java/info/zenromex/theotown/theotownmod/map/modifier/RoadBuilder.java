/*
 * Lays roads and bridges along a straight line, filling in the tile checks, pricing and build and
 * destroy steps that LineBuilder calls in order. Level 0 is ground and level 1 is bridge; a ramp
 * is a ground road whose dLevel holds the direction in which it rises. The low four bits of a road
 * frame hold its connected directions (1, 2, 4 and 8 meaning x+1, y+1, x-1 and y-1). New and
 * replaced roads are gathered in two lists during a build and merged into city.roads at its end.
 */
package info.zenromex.theotown.theotownmod.map.modifier;

import info.zenromex.theotown.theotownmod.draft.RoadDraft;
import info.zenromex.theotown.theotownmod.map.Direction;
import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.Zone;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.map.objects.BusStop;
import info.zenromex.theotown.theotownmod.map.objects.Rail;
import info.zenromex.theotown.theotownmod.map.objects.Road;
import info.zenromex.theotown.theotownmod.resources.Settings;

import java.util.ArrayList;
import java.util.List;

public final class RoadBuilder extends LineBuilder {
	
	/**
	 * Must be set before building, since tile checks, prices and new roads all read it.
	 */
	public RoadDraft draft;
	private List<Road> addedRoads = new ArrayList<>();
	private List<Road> removedRoads = new ArrayList<>();
	
	public RoadBuilder(CityModifier modifier) {
		super(modifier);
	}
	
	@Override
	protected final void buildOnTile(int step, int x, int y, Tile tile, int level, int dLevel) {
		// The start tile connects only forward, the end tile only backward, and inner tiles along
		// the whole axis.
		int dir; // neighbor dir
		if (step == 0)
			dir = this.dir;
		else if (step == length - 1)
			dir = Direction.opposite(this.dir);
		else
			dir = Direction.axis(this.dir);
		if (length == 1)
			dir = 0;
		// Ramps always span the axis, even at a line end.
		if (dLevel != 0)
			dir = Direction.axis(this.dir);
		
		if (!tile.zone.isPersistent())
			modifier.markZone(Zone.NONE, x, y);
		
		if (tile.tree != null)
			modifier.remove(x, y);
		
		if (tile.building != null)
			modifier.remove(tile.building);
		
		if (level == 0) {
			if (tile.zone != Zone.NONE && !tile.zone.isPersistent())
				modifier.markZone(Zone.NONE, x, y);
			if (tile.wire != null && tile.wire.isPunch)
				modifier.removePunch(tile.wire, x, y);
		}
		
		Road road = tile.getRoad(level);
		
		// busStop cleanup
		if (road != null) {
			BusStop busStop = road.busStop;
			if (busStop != null) {
				int frame = road.frame % 16;
				// A bus stop is dropped once the joined frame would open all four directions, e.g.
				// an east-west road (1|4) meeting a north-south line (2|8) gives 15.
				if ((frame | dir) == 15)
					modifier.remove(busStop, x, y);
			}
			// Keeps the existing connections so the new piece adds to them.
			dir |= road.frame % 16;
		}
		
		// An existing road is replaced only if it is worse than the draft; the new one takes over
		// its bus stop unless the draft forbids them.
		if (road == null || !road.isBetterThan(draft) && !road.isEqual(draft)) {
			Road oldRoad = road;
			road = new Road(draft, x, y, level, getUpDir(dLevel), dir);
			tile.setRoad(road, level);
			addedRoads.add(road);
			if (oldRoad != null) {
				removedRoads.add(oldRoad);
				road.busStop = oldRoad.busStop;
				if (road.busStop != null && !draft.allowBusStop) {
					city.busStops.remove(road.busStop);
					road.busStop = null;
				}
			}
		}
		else {
			road.alignTo(dir);
		}
		
		// road autojoin
		if (road.draft.autoJoin && Settings.roadAutoJoin && dLevel == 0) {
			for (int dir1 = 1; dir1 <= 8; dir1 <<= 1) {
				int x1 = x + Direction.differenceX(dir1);
				int y1 = y + Direction.differenceY(dir1);
				if (isRoadJoinable(x1, y1, Direction.opposite(dir1), level, true)) {
					Tile tile1 = city.getTile(x1, y1);
					Road road1 = tile1.getRoad(level);
					if (road1 == null && level == 1)
						road1 = tile1.getRoad(0);
					
					// Inner tiles join a side neighbor only if that neighbor does not already run
					// along this line, or if the draft is devoted.
					if (road1 != null && 
					(step == 0 || step == length - 1 || !Direction.isIn(road1.frame % 16, Direction.axis(this.dir)) || draft.devoted))
						dir |= dir1;
				}
			}
		}
		
		if (road.draft.oneWay && draft.oneWay) {	
			// One-way roads keep the line direction index in the frame above the low four bits.
			road.frame = dirIndex * 16 + dir;
			road.setFlags();
		}
		else
			road.alignTo(dir);
		
		// set piles
		if (level > 0 && dLevel == 0) {
			// Finds the run of bridge tiles around this step: it starts at i1 and is l1 long.
			int i1 = step;
			while (i1 > 0 && levels.data[i1-1] == 1)
				i1--;
			int l1 = step - i1 + 1;
			while (i1 + l1 + 1 <= length && levels.data[i1+l1] == 1)
				l1++;
			
			// Piles go at the line ends and at a spacing from the run's center. For a run of 5
			// from step 0 with pileDistant 2, steps 1 and 3 give distance 1, and 1 % 3 equals
			// min(1, 2), so they get piles.
			if (step == 0 || step == length - 1 || Math.abs(step * 2 - i1 * 2 - l1 + 1) / 2 % (draft.pileDistant + 1) == Math.min(1, draft.pileDistant))
				tryToSetPile(tile);
		}
		
		// Remove rail pile
		Rail rail = tile.rail[1];
		if (rail != null && rail.pile)
			modifier.removeRailPile(rail);
	}
	
	private int getUpDir(int dLevel) {
		// Turns the ramp side (1 or -1) into the direction the ramp rises, or 0 for flat road.
		return dLevel > 0 ? dir : dLevel < 0 ? Direction.opposite(dir) : 0;
	}
	
	/**
	 * Here dir points from the tested tile back to the asking tile. If frameIsVital is false, the
	 * neighbor's frame need not already face dir.
	 */
	private boolean isRoadJoinable(int x, int y, int dir, int level, boolean frameIsVital) {
		if (!city.isValid(x, y))
			return false;
		Tile tile = city.getTile(x, y);
		Road road = tile.getRoad(level);
		// A bridge level with no road falls back to the ground road only if it is a ramp.
		if (road == null && level == 1) {
			road = tile.getRoad(0);
			if (road != null && road.dLevel == 0)
				road = null;
		}
		if (road == null || !((road.draft.autoJoin && Settings.roadAutoJoin) || !frameIsVital || Direction.isIn(dir, road.frame % 16)))
			return false;
		// A ramp joins only on the side matching its rise: on level 1 it must rise toward the
		// asker, on level 0 away from it.
		if (!(road.dLevel == 0 || level == 1 && road.dLevel == dir || level == 0 && road.dLevel == Direction.opposite(dir)))
			return false;
		if (road.busStop != null && !Direction.isIn(dir, road.frame % 16))
			return false;
		return true;
	}
	
	@Override
	protected final boolean canBuildOnTile(int step, Tile tile, int level, int dLevel) {
		if (level == 0 && tile.ground.isWater())
			return false;
		if (level == 1 && !draft.hasBridge())
			return false;
		if (level == 1 && (step == 0 || step == length - 1) && tile.getRoad(0) != null)
			return false;
		Building building = tile.building;
		if (building != null)
			if (!building.draft.buildingType.rci || building.isLocked() || building.untouchable)
				return false;
		// Military and airport zones are only built on when the draft has flag 0x2 or 0x10 set.
		if ((draft.flags & 2) == 0 && tile.zone == Zone.MILITARY)
			return false;
		if ((draft.flags & 0x10) == 0 && tile.zone == Zone.AIRPORT)
			return false;
		
		Road road = tile.getRoad(0);
		Road roadBridge = tile.getRoad(1);
		// A ramp may reuse only a ground ramp rising the same way and needs no bridge above; flat
		// road may not sit on a ramp.
		if (dLevel != 0) {
			if ((road != null && road.dLevel != getUpDir(dLevel)) || roadBridge != null)
				return false;
		}
		else {
			if (road != null && road.dLevel != 0)
				return false;
		}
		
		return true;
	}

	@Override
	protected final void beginBuild() {
		addedRoads.clear();
		removedRoads.clear();
	}
	
	@Override
	protected final void endBuild() {
		if (!removedRoads.isEmpty())
			city.roads.removeAll(removedRoads);
	
		if (!addedRoads.isEmpty())
			city.roads.addAll(addedRoads);
	}
	
	@Override
	protected final long getPriceForTile(Tile tile, int level) {
		Road road = tile.getRoad(level);
		// Tiles whose road is already as good as the draft cost nothing.
		if (road != null && (road.isBetterThan(draft) || road.isEqual(draft)))
			return 0;
		return level == 0 ? draft.price : draft.bridgePrice;
	}
	
	@Override
	protected final void processBuiltTile(int x, int y, Tile tile, int level) {
		// Zone sizes count only squares with road access, so those around the new road are
		// worked out again, as for a changed zone tile.
		modifier.updateZoneSizeForInfluencedTiles(x, y, 1, 1);
		if (level == 0 && tile.getRoad(1) != null) {
			Road road2 = tile.getRoad(1);
			if (road2 != null && road2.pile) {
				// A ground road under a bridge takes the pile's place, so the bridge is removed,
				// with neighbors in turn, if its shape cannot stand alone.
				road2.pile = false;
				if (!isSupported(tile))
					remove(x, y, tile, 1);
			}
		}
	}
	
	@Override
	protected final void processNeighborOfBuiltTile(int x, int y, Tile tile, int level, int x2, int y2, Tile tile2) {
		Road road = tile.getRoad(level);
		Road road2 = tile2.getRoad(level);
		int dir = Direction.fromDifferential((x2 - x), (y2 - y));
		if (road != null && road2 != null && Direction.isIn(dir, road.frame % 16)) {	
			// Gives the neighbor the back link to a road that now points at it.
			road2.alignTo(road2.frame % 16 | Direction.opposite(dir));
		}
	}

	/**
	 * A bridge tile with a pile is supported, and so is a tile with three or four links. With two
	 * or fewer, only a straight two-way piece that is not a bend stands.
	 */
	private static boolean isSupported(Tile tile) {
		boolean supported = true;
		
		Road road = tile.getRoad(1);
		if (road != null && !road.pile) { 
			int frame = road.frame % 16;
			if (Direction.countDirections(frame) <= 2) {
				if (Direction.isBend(frame) || Direction.countDirections(frame) != 2)
					supported = false;
			}
		}
		
		return supported;
	}
	
	private static boolean tryToSetPile(Tile tile) {
		// Expects a road at level 1; a pile needs the ground under it fully clear.
		boolean setPile = tile.getRoad(0) == null && tile.rail[0] == null && tile.tree == null && tile.building == null && tile.wire == null;
		if (setPile)
			tile.getRoad(1).pile = true;
		return setPile;
	}

	@Override
	protected final boolean processNeighborOfDestroyedTile(int x, int y, int level, int x2, int y2, Tile tile2, int level2) {
		Road road = tile2.getRoad(level2);
		int dir = Direction.fromDifferential(x - x2, y - y2);
		
		if (road != null) {
			if (road.dLevel == 0) {
				int frame = road.frame % 16;
				int mask = 0;
				mask += isRoadJoinable(x2 + 1, y2, 4, level2, false) ? 1 : 0;
				mask += isRoadJoinable(x2, y2 + 1, 8, level2, false) ? 2 : 0;
				mask += isRoadJoinable(x2 - 1, y2, 1, level2, false) ? 4 : 0;
				mask += isRoadJoinable(x2, y2 - 1, 2, level2, false) ? 8 : 0;
				frame &= mask;
				road.alignTo(frame);
			}
				
			if (level2 == 1 && !isSupported(tile2) && !tryToSetPile(tile2))
				return false;
			
			// A neighbor ramp rising toward a removed bridge tile is left with nothing to climb
			// to.
			if (level == 1 && road.dLevel == dir)
				return false;
		}
		
		return true;
	}

	@Override
	protected final void destroyTile(Tile tile, int level) {
		Road road = tile.getRoad(level);
		if (road != null) {
			city.roads.remove(road);
			tile.setRoad(null, level);
		}
		else {
			// With no road on the asked level, a ground ramp is removed instead, since ramps live
			// at level 0.
			road = tile.getRoad(0);
			if (road != null && road.dLevel != 0) {
				city.roads.remove(road);
				tile.setRoad(null, 0);
			}
		}
	}

}
