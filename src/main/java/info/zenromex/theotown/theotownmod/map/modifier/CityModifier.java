/*
 * Applies edits to a City's tile grid. It places and removes buildings, trees, pipes, rails,
 * wires, terrain and zone marks, and it provides the buildability checks and prices that come
 * before those edits. Most changes to a tile are wrapped in removeTileInfluence and
 * addTileInfluence. A per-tile modifyCounter in those calls makes the Influence component subtract
 * the tile's base influence before the change and add it back afterwards. The line builders walk
 * from one end point to the other, one tile per step, and then realign the four-bit neighbour
 * frames over the touched box widened by one tile. Building placement and zone edits recompute the
 * cached zone sizes nearby, and road removal is handed to the RoadBuilder.
 */
package info.zenromex.theotown.theotownmod.map.modifier;

import android.util.Log;

import info.zenromex.theotown.theotownmod.draft.BuildingDraft;
import info.zenromex.theotown.theotownmod.draft.BuildingType;
import info.zenromex.theotown.theotownmod.draft.GroundDraft;
import info.zenromex.theotown.theotownmod.draft.PipeDraft;
import info.zenromex.theotown.theotownmod.draft.RailDraft;
import info.zenromex.theotown.theotownmod.draft.TreeDraft;
import info.zenromex.theotown.theotownmod.draft.WireDraft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.Direction;
import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.Zone;
import info.zenromex.theotown.theotownmod.map.components.Budget;
import info.zenromex.theotown.theotownmod.map.components.BuildMask;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.map.components.Date;
import info.zenromex.theotown.theotownmod.map.components.Influence;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.map.objects.BusStop;
import info.zenromex.theotown.theotownmod.map.objects.Ground;
import info.zenromex.theotown.theotownmod.map.objects.Pipe;
import info.zenromex.theotown.theotownmod.map.objects.Rail;
import info.zenromex.theotown.theotownmod.map.objects.Road;
import info.zenromex.theotown.theotownmod.map.objects.Tree;
import info.zenromex.theotown.theotownmod.map.objects.Wire;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.resources.Resources;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public final class CityModifier {
	public City city;
	/**
	 * Built with this modifier; removeRoad passes all road removal to it.
	 */
	public RoadBuilder roadBuilder;
	
	
	public CityModifier(City city) {
		this.city = city;
		roadBuilder = new RoadBuilder(this);
	}
	

	/**
	 * Sets correct frames for wires in a region.
	 */
	private void alignWires(int x1, int y1, int x2, int y2) {
		// set frames
		for (int x = x1 - 1; x <= x2 + 1; x++) {
			for (int y = y1 - 1; y <= y2 + 1; y++) {
				if (city.isValid(x, y)) {
					Tile tile = city.getTile(x, y);
					if (tile.wire != null) {
						// Mask bits are 1 for x+1, 2 for y+1, 4 for x-1 and 8 for y-1, each set
						// where a wire of the same draft sits. The scan covers the region widened
						// by one tile, so wires just outside it also see the change.
						int mask = getWireMask(tile.wire.draft, x, y);
						// A new mask is taken only if it is straight with at most two directions,
						// or if a pile could stand here. Otherwise the old frame stays: a wire
						// over a road keeps its straight frame even when a side wire appears
						// beside it.
						if (!Direction.isBend(mask) && Direction.countDirections(mask) <= 2 || isWirePileBuildable(x, y)) {
							tile.wire.frame = mask;
						}
					}
				}
			}
		}
		
		// drop connections the neighbour doesn't return
		for (int x = x1 - 1; x <= x2 + 1; x++) {
			for (int y = y1 - 1; y <= y2 + 1; y++) {
				if (city.isValid(x, y)) {
					Tile tile = city.getTile(x, y);
					if (tile.wire != null) {
						int mask = tile.wire.frame;
						// Walks the bits 1, 2, 4 and 8. A bit pointing off the map is kept. A bit
						// pointing at a tile with no wire, or at a wire without the opposite bit,
						// is cleared, so a link survives only if the neighbour links back.
						for (int i = 1; i <= 8; i <<= 1) {
							if (Direction.isIn(i, mask)) {
								int nx = x + Direction.differenceX(i);
								int ny = y + Direction.differenceY(i);
								if (city.isValid(nx, ny)) {
									Tile ntile = city.getTile(nx, ny);
									if (ntile.wire == null || !Direction.isIn(Direction.opposite(i), ntile.wire.frame)) {
										mask &= ~i;
									}
								}
							}
						}
						// A tile left with three or more links, or with a bend, must carry a pile.
						// This pass only ever sets isPunch and never clears it.
						if (Direction.countDirections(mask) > 2 || Direction.isBend(mask)) {
							tile.wire.isPunch = true;
						}
						tile.wire.frame = mask;
					}
				}
			}
		}
	}
	
	/**
	 * @return bit mask of neighbouring rails on the given level
	 */
	private int getRailMask(int x, int y, int level) {
		// Uses the same bit layout as the wire masks. For example, rails on this level at x+1 and
		// x-1 give 1 + 4 = 5.
		int mask = 0;
		mask += isRail(x + 1, y, level) ? 1 : 0;
		mask += isRail(x, y + 1, level) ? 2 : 0;
		mask += isRail(x - 1, y, level) ? 4 : 0;
		mask += isRail(x, y - 1, level) ? 8 : 0;
		return mask;
	}
	
	private int getWireMask(final WireDraft draft, int x, int y) {
		int mask = 0;
		mask += isWireJoinable(draft, x + 1, y) ? 1 : 0;
		mask += isWireJoinable(draft, x, y + 1) ? 2 : 0;
		mask += isWireJoinable(draft, x - 1, y) ? 4 : 0;
		mask += isWireJoinable(draft, x, y - 1) ? 8 : 0;
		return mask;
	}
	
	/**
	 * Only the level-0 road counts, and off-map tiles report false.
	 */
	private boolean hasRoadTransfer(int x, int y) {
		if (!isValid(x, y)) {
			return false;
		}
		
		Road road = city.getTile(x, y).getRoad(0);
		return road != null && road.draft.allowTransfer;
	}
	
	private boolean isBuilding(int x, int y) {
		return isValid(x, y) && city.getTile(x, y).building != null;
	}
	
	private boolean isLand(int x, int y) {
		return isValid(x, y) && !city.getTile(x, y).ground.isWater();
	}
	
	/**
	 * Joining compares the draft objects by reference, so pipes of two different drafts lying side
	 * by side never connect.
	 */
	private boolean isPipeJoinable(final PipeDraft draft, int x, int y) {
		if (!city.isValid(x, y)) {
			return false;
		}
		
		Tile tile = city.getTile(x, y);
		return tile.pipe != null && tile.pipe.draft == draft;
	}
	
	private boolean isRail(int x, int y, int level) {
		return isValid(x, y) && city.getTile(x, y).rail[level] != null;
	}
	
	private boolean isTree(int x, int y) {
		return isValid(x, y) && city.getTile(x, y).tree != null;
	}
	
	/**
	 * Joining compares drafts by reference, exactly as for pipes.
	 */
	private boolean isWireJoinable(final WireDraft draft, int x, int y) {
		if (!city.isValid(x, y)) {
			return false;
		}
		
		Tile tile = city.getTile(x, y);
		return tile.wire != null && tile.wire.draft == draft;
	}
	
	/**
	 * A pile needs land inside the map with no road, no building and no zone mark.
	 */
	private boolean isWirePileBuildable(int x, int y) {
		return isLand(x, y) && !isRoad(x, y) && !isBuilding(x, y) && !isZone(x, y);
	}
	
	private boolean isZone(int x, int y) {
		return isValid(x, y) && city.getTile(x, y).zone != Zone.NONE;
	}
	
	private boolean isZone(int x, int y, Zone zone) {
		return isValid(x, y) && city.getTile(x, y).zone == zone;
	}
	
	/**
	 * Water tiles are left as they are. The new rubble building overwrites tile.building outright,
	 * so any old building must already be removed. The rubble takes a random frame, no deco frame
	 * (-1) and the current absolute day.
	 */
	private void setTileDestroyed(Tile tile, int x, int y, boolean radioactive) {
		if (tile.ground.isWater()) {
			return;
		}
		
		removeTileInfluence(x, y);
		
		BuildingDraft draft = (BuildingDraft) Drafts.ALL.get(radioactive ? "$destroyedtileradioactive00"
				: "$destroyedtile");
		Building building = new Building(draft, x, y, Resources.RND.nextInt(draft.frames.length),
				-1, ((Date) city.components[CityComponent.TYPE_DATE]).getAbsoluteDay(), true);
		tile.building = building;
		city.buildings.add(building);
		
		addTileInfluence(x, y);
	}
	
	/**
	 * Recomputes a box that starts 9 tiles left of and above the change and ends one tile right of
	 * and below it. With x = 20 and w = 1 it spans x 11 to 21, because the squares in
	 * calculateZoneSize grow up to 8 tiles toward +x and +y and look for roads one tile outside.
	 */
	void updateZoneSizeForInfluencedTiles(int x, int y, int w, int h) {
		calculateZoneSize(x - 8 - 1, y - 8 - 1, w + 8 + 2, h + 8 + 2);
	}
	
	/**
	 * Influence is added back only when the counter is 1, that is, when this call closes the
	 * outermost removeTileInfluence on the tile. Any other value is logged and only the counter
	 * moves. Off-map tiles are ignored.
	 */
	public void addTileInfluence(int x, int y) {
		if (!city.isValid(x, y)) {
			return;
		}
		
		Tile tile = city.getTile(x, y);
		if (tile.modifyCounter == 1) {
			((Influence) city.components[CityComponent.TYPE_INFLUENCE]).addBaseInfluenceFromTile(tile, x, y);
		} else {
			Log.e("CityModifier", "Wrong modify counter on adding!");
		}
		tile.modifyCounter--;
	}
	
	public void addTileInfluence(int x, int y, int w, int h) {
		for (int i = 0; i < w; i++) {
			for (int j = 0; j < h; j++) {
				addTileInfluence(x + i, y + j);
			}
		}
	}
	
	/**
	 * The border appears when any of the eight neighbours is water, but its mask uses only the
	 * four sides. A land tile touching water only at (x+1, y+1) gets border 0, while a water tile
	 * or a tile with no water around gets -1.
	 */
	public void adjustGroundWaterBorder(int x, int y) {
		if (!isValid(x, y)) {
			return;
		}
		
		Tile tile = city.getTile(x, y);
		boolean waterBorder = isWater(x - 1, y) | isWater(x + 1, y) | isWater(x, y - 1) | isWater(x, y + 1)
				| isWater(x - 1, y - 1) | isWater(x + 1, y - 1) | isWater(x - 1, y + 1) | isWater(x + 1, y + 1);
		if (waterBorder && isLand(x, y)) {
			tile.ground.setBorder(getWaterMask(x, y));
		} else {
			tile.ground.setBorder(-1);
		}
	}
	
	/**
	 * Each pipe frame is rebuilt from same-draft neighbours over the region widened by one tile,
	 * so pipes next to the ends join as well.
	 */
	public void alignPipes(int x1, int y1, int x2, int y2) {
		for (int x = x1 - 1; x <= x2 + 1; x++) {
			for (int y = y1 - 1; y <= y2 + 1; y++) {
				if (city.isValid(x, y)) {
					Tile tile = city.getTile(x, y);
					if (tile.pipe != null) {
						PipeDraft draft = tile.pipe.draft;
						int mask = 0;
						mask += isPipeJoinable(draft, x + 1, y) ? 1 : 0;
						mask += isPipeJoinable(draft, x, y + 1) ? 2 : 0;
						mask += isPipeJoinable(draft, x - 1, y) ? 4 : 0;
						mask += isPipeJoinable(draft, x, y - 1) ? 8 : 0;
						tile.pipe.frame = mask;
					}
				}
			}
		}						
	}
	
	/**
	 * Tiles are fetched without checks, so the footprint must lie inside the map, which
	 * isBuildable(BuildingDraft, ...) verifies. Everything on the footprint is removed first, and
	 * influence stays suspended while the building is placed.
	 */
	public Building build(BuildingDraft draft, int x, int y) {
		// remove other stuff
		for (int i = y; i < y + draft.height; i++) {
			for (int j = x; j < x + draft.width; j++) {
				remove(j, i);
			}
		}
		
		removeTileInfluence(x, y, draft.width, draft.height);
		
		// The frame is 0 unless the draft asks for a random one. A decoFrame of -1 means the
		// building has no decoration frame.
		int frame = draft.randomFrame ? Resources.RND.nextInt(draft.frames.length) : 0;
		int decoFrame = draft.decoFrames == null ? -1 : Resources.RND.nextInt(draft.decoFrames.length);
		
		Building building = new Building(draft, x, y, frame, decoFrame,
				((Date) city.components[CityComponent.TYPE_DATE]).getAbsoluteDay(), false);
		for (int i = y; i < y + draft.height; i++) {
			for (int j = x; j < x + draft.width; j++) {
				Tile tile = city.getTile(j, i);
				// Buildings of zone OTHER or NONE wipe the zone mark under them, which also
				// removes any wire run and tree there. Zoned buildings keep the tile's zone.
				if (draft.zone == Zone.OTHER || draft.zone == Zone.NONE) {
					markZone(Zone.NONE, j, i);
				}
				// Every footprint tile references the same Building object, so remove(Building)
				// must clear all of them.
				tile.building = building;
			}
		}
		city.buildings.add(building);
		
		updateZoneSizeForInfluencedTiles(x, y, draft.width, draft.height);
		addTileInfluence(x, y, draft.width, draft.height);
		
		// A draft with buildTime 0 is finished at once and gets its built, water and power flags
		// immediately.
		if (draft.buildTime == 0) {
			finishBuilding(building);
		}
		
		return building;
	}
	
	/**
	 * The tile is fetched unchecked, and any tree already there is replaced regardless of its
	 * draft. The index picks a tree variant: with 12 frames and framesPerTree 4 it is 0 to 2.
	 */
	public Tree build(TreeDraft draft, int x, int y) {
		Tile tile = city.getTile(x, y);

		removeTileInfluence(x, y);
		
		Tree tree = new Tree(draft, Resources.RND.nextInt(draft.frames.length / draft.framesPerTree), x, y);
		tile.tree = tree;
		
		addTileInfluence(x, y);
		
		return tree;
	}
	
	public List<Pipe> build(PipeDraft draft, int x1, int y1, int x2, int y2) {
		List<Pipe> pipes = new ArrayList<Pipe>();
		// Each iteration steps by the sign of both differences, covering LENGTH + 1 tiles. For
		// example, (2,5) to (6,5) gives step (1,0), LENGTH 4 and tiles x = 2 to 6.
		int directionX = (int) Math.signum(x2 - x1);
		int directionY = (int) Math.signum(y2 - y1);
		
		final int LENGTH = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
		for (int i = 0; i <= LENGTH; i++) {
			int x = x1 + i * directionX;
			int y = y1 + i * directionY;
			
			Tile tile = city.getTile(x, y);
			
			Pipe oldPipe = tile.pipe;
			// A replaced pipe passes its connectionDir to the new pipe. The old object leaves
			// city.pipes first, so it is not listed twice.
			int energization = 0;
			if (oldPipe != null) {
				energization = oldPipe.connectionDir;
				city.pipes.remove(oldPipe);
			}
			
			tile.pipe = new Pipe(draft, x, y, 0);
			tile.pipe.connectionDir = energization;
			
			city.pipes.add(tile.pipe);
			pipes.add(tile.pipe);
		}
		
		// The bounding box of the line is widened by one inside alignPipes.
		alignPipes(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2));
		
		return pipes;
	}
	
	public List<Rail> build(RailDraft draft, int x1, int y1, int x2, int y2) {
		List<Rail> rails = new ArrayList<Rail>();
		int directionX = (int) Math.signum(x2 - x1);
		int directionY = (int) Math.signum(y2 - y1);
		
		final int LENGTH = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
		int direction = Direction.fromDifferential(directionX, directionY);
		int lastPileOffset = 0;
		for (int i = 0; i <= LENGTH; i++) {
			int x = x1 + i * directionX;
			int y = y1 + i * directionY;
			
			// Each tile's influence is suspended while its contents change. Trees, zone marks and
			// buildings other than railway stations are cleared.
			removeTileInfluence(x, y);
			
			Tile tile = city.getTile(x, y);
			tile.tree = null;
			if (isBuilding(x, y) && tile.building.draft.buildingType != BuildingType.RAILWAY_STATION) {
				remove(tile.building);
			}
			markZone(Zone.NONE, x, y);
			
			// The first tile links only forward, the last only backward, and middle tiles both
			// ways. On an existing rail these bits are ORed in, so its older links remain.
			int dir;
			if (i == 0) {
				dir = direction;
			} else if (i < LENGTH) {
				dir = direction | Direction.opposite(direction);
			} else {
				dir = Direction.opposite(direction);
			}
			
			Rail rail = tile.rail[draft.groundLevel];
			if (rail == null) {
				rail = new Rail(draft, x, y);
				// A new rail starts without a pile. An existing rail keeps its pile flag, and if
				// it already has a pile the spacing count restarts from it.
				rail.pile = false;
				city.rails.add(rail);
				
				tile.rail[draft.groundLevel] = rail;
				
				rail.frame = dir;
			} else {
				rail.frame |= dir;
			}
			rails.add(rail);
			
			if (i == 0 || i == LENGTH) {
				rail.pile = true;
			}
			// An interior pile needs at least pileDistance tiles since the last pile, on a tile
			// free of road, water and wire. With pileDistance 3 over eight clear new tiles, piles
			// land at 0, 3, 6 and the end at 7.
			if ((i - lastPileOffset) >= draft.pileDistance && i != 0 && i != LENGTH && !isRoad(x, y)
					&& !isWater(x, y) && !isWire(x, y)) {
				rail.pile = true;
			}
			if (rail.pile) {
				lastPileOffset = i;
			}
			
			addTileInfluence(x, y);
		}
		
		return rails;
	}
	
	public List<Wire> build(WireDraft draft, int x1, int y1, int x2, int y2) {
		List<Wire> wires = new ArrayList<Wire>();
		int directionX = (int) Math.signum(x2 - x1);
		int directionY = (int) Math.signum(y2 - y1);
		int direction = Direction.fromDifferential(directionX, directionY);
		
		final int LENGTH = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
		int offset = 0;
		for (int i = 0; i <= LENGTH; i++) {
			int x = x1 + i * directionX;
			int y = y1 + i * directionY;
			
			Tile tile = city.getTile(x, y);
			
			// Trees are cleared. An elevated rail here loses its pile, or is removed entirely if
			// removeRailPile finds it cannot stand without one.
			if (isTree(x, y)) {
				removeTree(x, y);
			}
			if (isRail(x, y, 1)) {
				removeRailPile(tile.rail[1]);
			}
			
			// An existing wire is kept as it is, whatever its draft. If it carries a pile, the
			// spacing count restarts from it.
			if (tile.wire != null) {
				if (tile.wire.isPunch) {
					offset = 0;
				}
				wires.add(tile.wire);
				continue;
			}
			
			Wire wire = new Wire(draft, x, y, 0);
			tile.wire = wire;
			city.wires.add(wire);
			wires.add(wire);
			
			// A one-tile line keeps frame 0. Otherwise each end points into the line, and middle
			// tiles take both directions of the axis.
			if (LENGTH > 0) {
				if (i == 0) {
					wire.frame = direction;
				} else if (i == LENGTH) {
					wire.frame = Direction.opposite(direction);
				} else {
					wire.frame = Direction.axis(direction);
				}
			}
			
			// Interior tiles skip piles until offset reaches spacing, and road or non-land tiles
			// never get one. New end wires on land without a road always do. With spacing 2 over
			// six new land tiles, piles land at 0, 3 and 5.
			if (offset < draft.spacing && i != 0 && i != LENGTH || tile.getRoad(0) != null
					|| !isLand(x, y)) {
				wire.isPunch = false;
				offset++;
			} else {
				wire.isPunch = true;
				offset = 0;
			}
		}
		
		// alignWires then rebuilds the frames from the actual neighbours and may add piles at
		// junctions and bends.
		alignWires(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2));
		
		return wires;
	}
	
	/**
	 * The tile is fetched unchecked. A wire here only loses its pile if removePunch allows that;
	 * otherwise its whole connected run is removed.
	 */
	public Ground buildTerrain(boolean water, int x, int y) {
		Tile tile = city.getTile(x, y);
		
		if (tile.wire != null) {
			removePunch(tile.wire, x, y);
		}
		if (tile.getRoad(0) != null) {
			removeRoad(tile, x, y, 0);
		}
		if (tile.tree != null) {
			removeTree(x, y);
		}
		if (tile.building != null) {
			remove(tile.building);
		}
		markZone(Zone.NONE, x, y);
		
		// The first draft of the land or water list is always used, with a random frame.
		GroundDraft draft = water ? Drafts.WATER_TILES.get(0) : Drafts.LAND_TILES.get(0);
		int frame = Resources.RND.nextInt(draft.frames.length);
		
		// The old ground is read before the draft changes, so the counter nets out: land to water
		// is +1, water to land is -1, and water to water is 0.
		city.waterTiles += water ? 1 : 0;
		city.waterTiles -= tile.ground.isWater() ? 1 : 0;
		
		tile.ground.draft = draft;
		// Bit 1 (value 2) of ground.flags is kept equal to draft.isWater.
		tile.ground.flags &= ~(1 << 1);
		if (draft.isWater) {
			tile.ground.flags |= 1 << 1;
		}
		tile.ground.frame = (byte) frame;
		tile.tree = null;
		
		// Each tile's border depends on its eight neighbours, so the whole 3x3 block around the
		// change is re-bordered.
		for (int i = -1; i <= 1; i++) {
			for (int j = -1; j <= 1; j++) {
				adjustGroundWaterBorder(x + j, y + i);
			}
		}
		
		return tile.ground;
	}
	
	/**
	 * For each valid tile, squares anchored at its top-left corner grow from 1 to 8 tiles. At each
	 * size the new bottom row and right column must match the tile's zone, and the first failing
	 * size ends the search. Non-RCI zones record every size that fits, while RCI zones record only
	 * sizes with a transfer road along the outside. For example, a non-RCI 2x2 match that fails at
	 * 3x3 gives min 1 and max 2; if nothing is recorded, min stays 8 and max stays 0.
	 */
	public void calculateZoneSize(int x, int y, int w, int h) {
		for (int i = 0; i < w; i++) {
			for (int j = 0; j < h; j++) {
				if (!city.isValid(x + i, y + j)) {
					continue;
				}
				
				int tx = x + i, ty = y + j;
				if (!city.isValid(tx, ty)) {
					continue;
				}
				
				Tile tile = city.getTile(tx, ty);
				tile.minZoneSize = 8;
				tile.maxZoneSize = 0;
				Zone zone = tile.zone;
				for (int size = 1; size <= 8; size++) {
					boolean free = true;
					for (int k = 0; k < size - 1 && free; k++) {
						free = city.isValid(tx + k, ty + size - 1) && city.getTile(tx + k, ty + size - 1).zone == zone;
					}
					for (int k = 0; k < size && free; k++) {
						free = city.isValid(tx + size - 1, ty + k) && city.getTile(tx + size - 1, ty + k).zone == zone;
					}
					if (!free) {
						break;
					}
					if (!zone.isRCI() || hasRoadTransfer(tx, ty, size, size)) {
						tile.minZoneSize = (byte) Math.min(tile.minZoneSize, size);
						tile.maxZoneSize = (byte) Math.max(tile.maxZoneSize, size);
					}
				}
			}
		}
	}
	
	/**
	 * Destroys a tile and every object on it.
	 */
	public void destroy(int x, int y, boolean radioactive) {
		// Off-map tiles are ignored. A building becomes rubble across its whole footprint. A tile
		// with a tree, road, wire or rail is cleared and then gets rubble too, while a tile with
		// only a zone mark is left unchanged.
		if (!city.isValid(x, y)) {
			return;
		}
		
		Tile tile = city.getTile(x, y);
		if (tile.building != null) {
			destroyBuilding(tile.building, radioactive);
		}
		
		if (tile.tree != null || tile.hasRoad() || tile.wire != null || tile.rail[0] != null
				|| tile.rail[1] != null) {
			remove(x, y);
			setTileDestroyed(tile, x, y, radioactive);
		}
	}
	
	/**
	 * Position and size are read before remove(building) detaches the building. Each footprint
	 * tile then gets its own rubble building, except water tiles.
	 */
	public void destroyBuilding(Building building, boolean radioactive) {
		int x = building.x;
		int y = building.y;
		int w = building.draft.width;
		int h = building.draft.height;
		
		remove(building);
		
		for (int i = y; i < y + h; i++) {
			for (int j = x; j < x + w; j++) {
				setTileDestroyed(city.getTile(j, i), j, i, radioactive);
			}
		}
	}
	
	/**
	 * Buildings that are not in construction are left alone. The flags are changed with the
	 * footprint's influence suspended, like the other tile changes here.
	 */
	public void finishBuilding(Building building) {
		if (!building.inConstruction()) {
			return;
		}
		
		removeTileInfluence(building.x, building.y, building.draft.width, building.draft.height);
		building.built = true;
		building.hasWater = true;
		building.hasPower = true;
		addTileInfluence(building.x, building.y, building.draft.width, building.draft.height);
	}
	
	public int getPrice(BuildingDraft draft, int count) {
		return ((Budget) city.components[CityComponent.TYPE_BUDGET]).getPrice(draft, count);
	}
	
	/**
	 * Charges draft.price for each valid tile on the line that lacks a pipe of this same draft;
	 * off-map tiles are free. Five tiles with two already matching cost 3 × draft.price.
	 */
	public int getPrice(PipeDraft draft, int x1, int y1, int x2, int y2) {
		int directionX = (int) Math.signum(x2 - x1);
		int directionY = (int) Math.signum(y2 - y1);
		
		int price = 0;
		final int LENGTH = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
		for (int i = 0; i <= LENGTH; i++) {
			int x = x1 + i * directionX;
			int y = y1 + i * directionY;
			
			if (city.isValid(x, y)) {
				Tile tile = city.getTile(x, y);
				if (tile.pipe == null || tile.pipe.draft != draft) {
					price += draft.price;
				}
			}
		}
		return price;
	}
	
	/**
	 * Passes LENGTH, the step count, which is one less than the number of tiles, so a single-tile
	 * rail passes 0.
	 */
	public int getPrice(RailDraft draft, int x1, int y1, int x2, int y2) {
		final int LENGTH = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
		return ((Budget) city.components[CityComponent.TYPE_BUDGET]).getPrice(draft, LENGTH);
	}
	
	/**
	 * Nothing is charged off the map or where a tree of this draft already stands.
	 */
	public int getPrice(TreeDraft draft, int x, int y) {
		if (!city.isValid(x, y)) {
			return 0;
		}
		Tree tree = city.getTile(x, y).tree;
		return tree == null || tree.draft != draft ? ((Budget) city.components[CityComponent.TYPE_BUDGET])
				.getTreePrice() : 0;
	}
	
	public int getPrice(WireDraft draft, int x1, int y1, int x2, int y2) {
		int directionX = (int) Math.signum(x2 - x1);
		int directionY = (int) Math.signum(y2 - y1);
		
		int price = 0;
		final int LENGTH = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
		for (int i = 0; i <= LENGTH; i++) {
			int x = x1 + i * directionX;
			int y = y1 + i * directionY;
			
			if (city.isValid(x, y)) {
				Tile tile = city.getTile(x, y);
				if (tile.wire == null || tile.wire.draft != draft) {
					price += draft.price;
				}
			}
		}
		return price;
	}
	
	public int getPrice(Zone zone, int count) {
		return ((Budget) city.components[CityComponent.TYPE_BUDGET]).getPrice(zone, count);
	}
	
	public int getPriceForTerrain() {
		return ((Budget) city.components[CityComponent.TYPE_BUDGET]).getPriceForTerrain();
	}
	
	/**
	 * Off-map neighbours count as land.
	 */
	public int getWaterMask(int x, int y) {
		int mask = 0;
		mask += isWater(x + 1, y) ? 1 : 0;
		mask += isWater(x, y + 1) ? 2 : 0;
		mask += isWater(x - 1, y) ? 4 : 0;
		mask += isWater(x, y - 1) ? 8 : 0;
		return mask;
	}
	
	/**
	 * Side bits are laid out as for wires. When all four sides share the zone, the mask is rebuilt
	 * from the missing diagonal corners, each adding the two side bits around it. Only (x-1, y-1)
	 * missing gives 4 + 8 = 12, and no corner missing gives 0.
	 */
	public int getZoneMask(int x, int y, Zone zone) {
		int mask = 0;
		mask += isZone(x + 1, y, zone) ? 1 : 0;
		mask += isZone(x, y + 1, zone) ? 2 : 0;
		mask += isZone(x - 1, y, zone) ? 4 : 0;
		mask += isZone(x, y - 1, zone) ? 8 : 0;
		
		if (mask == 0xF) {
			// all neighbors are available, so the mask is built from the corners only
			mask = 0;
			mask += !isZone(x + 1, y + 1, zone) ? 3 : 0;
			mask += !isZone(x - 1, y + 1, zone) ? 6 : 0;
			mask += !isZone(x - 1, y - 1, zone) ? 12 : 0;
			mask += !isZone(x + 1, y - 1, zone) ? 9 : 0;
		}
		
		return mask;
	}

	/**
	 * Scans the ring just outside the rectangle, without its corners. Rows y-1 and y+h are checked
	 * over columns x to x+w-1, then columns x-1 and x+w over rows y to y+h-1, stopping at the
	 * first transfer road.
	 */
	public boolean hasRoadTransfer(int x, int y, int w, int h) {
		boolean hasAccess = false;
		for (int i = 0; i < w && !hasAccess; i++) {
			hasAccess = hasRoadTransfer(i + x, y - 1) || hasRoadTransfer(i + x, y + h);
		}
		for (int i = 0; i < h && !hasAccess; i++) {
			hasAccess = hasRoadTransfer(x - 1, i + y) || hasRoadTransfer(x + w, i + y);
		}
		return hasAccess;
	}
	
	/**
	 * Without a BuildMask component, every tile is accessible.
	 */
	public boolean haveAccess(int x, int y) {
		BuildMask buildMask = (BuildMask) city.components[CityComponent.TYPE_BUILDMASK];
		return buildMask == null || buildMask.accessGranted(x, y);
	}
	
	/**
	 * A negative maxCount means no limit. The footprint must lie fully inside the map before any
	 * tile is read.
	 */
	public boolean isBuildable(BuildingDraft draft, int x, int y) {
		// Building limit
		if (draft.maxCount >= 0) {
			int count = city.buildings.getBuildingsOfDraft(draft).size();
			if (count >= draft.maxCount) {
				return false;
			}
		}
		
		// Is in city border?
		if (x < 0 || y < 0 || draft.width + x > city.width || draft.height + y > city.height) {
			return false;
		}
		
		int waterTileCount = 0;
		int landTileCount = 0;
		boolean isDecoration = draft.buildingType == BuildingType.DECORATION;
		
		// Check the tiles for prevention objects
		for (int i = y; i < y + draft.height; i++) {
			for (int j = x; j < x + draft.width; j++) {
				if (isWater(j, i)) {
					waterTileCount++;
				} else {
					landTileCount++;
				}
				
				Tile tile = city.getTile(j, i);
				
				// road
				if (isRoad(j, i)) {
					return false;
				}
				
				// access
				if (!haveAccess(j, i)) {
					return false;
				}
				
				// zone
				if (draft.zone != Zone.OTHER && draft.zone != tile.zone
						&& !draft.zone.isSuperiorTo(tile.zone) && !tile.zone.isSuperiorTo(draft.zone) && draft.autoBuild) {
					// Refused only for autoBuild drafts outside zone OTHER, when the tile's zone
					// neither equals theirs nor outranks or is outranked by it.
					return false;
				}
				// Buildings in persistent zones, and locked or untouchable buildings, are never
				// replaced.
				if (isBuilding(j, i) && city.getTile(j, i).building.draft.zone.isPersistent()) {
					return false;
				}
				
				if (isBuilding(j, i)) {
					Building oldBuilding = city.getTile(j, i).building;
					if (oldBuilding.isLocked() || oldBuilding.untouchable) {
						return false;
					}
				}
				
				// Specialities of the military
				if (draft.buildingType == BuildingType.MILITARY && tile.zone != Zone.MILITARY
						|| draft.buildingType != BuildingType.MILITARY && !isDecoration
						&& draft.zone != Zone.MILITARY && tile.zone == Zone.MILITARY) {
					// Refused when a military building sits off a military zone, or when a draft
					// that is neither a decoration nor of zone MILITARY sits on one.
					return false;
				}
			}
		}
		
		// Special grounds
		if (draft.needsWater && !draft.needsLand && landTileCount > 0
				|| draft.needsLand && !draft.needsWater && waterTileCount > 0
				|| draft.needsWater && draft.needsLand && (waterTileCount == 0 || landTileCount == 0)
				|| draft.minWaterTiles >= 0 && draft.minWaterTiles > waterTileCount) {
			// Reached when the ground rules fail. needsWater alone forbids land tiles, needsLand
			// alone forbids water tiles, both require at least one of each, and a non-negative
			// minWaterTiles sets a lower bound. For example, a 2x2 draft with minWaterTiles 3
			// fails on two water tiles.
			return false;
		}
		
		// Road access is demanded only from RCI drafts with needsRoad.
		if (draft.needsRoad && draft.zone.isRCI() && !hasRoadTransfer(x, y, draft.width, draft.height)) {
			return false;
		}
		
		// Test successful
		return true;
	}

	public boolean isBuildable(RailDraft draft, int x1, int y1, int x2, int y2) {
		// Only horizontal or vertical lines with both ends on the map pass, and neither end may be
		// water, road or wire.
		if (x1 != x2 && y1 != y2 || !isValid(x1, y1) || !isValid(x2, y2)) {
			return false;
		}
		
		if (isWater(x1, y1) || isWater(x2, y2) || isRoad(x1, y1) || isRoad(x2, y2) || isWire(x1, y1)
				|| isWire(x2, y2) || isRoad(x1, y1) || isRoad(x2, y2)) {
			return false;
		}
		
		int directionX = (int) Math.signum(x2 - x1);
		int directionY = (int) Math.signum(y2 - y1);
		
		final int LENGTH = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
		int direction = Direction.fromDifferential(directionX, directionY);
		int level = draft.groundLevel;
		for (int i = 0; i <= LENGTH; i++) {
			int x = x1 + i * directionX;
			int y = y1 + i * directionY;
			
			Tile tile = city.getTile(x, y);
			
			// On a tile with no rail on this level, buildings of zone OTHER and untouchable or
			// locked buildings block the line. Other buildings are cleared by build(RailDraft,
			// ...), except railway stations.
			if (!isRail(x, y, level) && tile.building != null
					&& (tile.building.draft.zone == Zone.OTHER || tile.building.untouchable
							|| tile.building.isLocked())) {
				return false;
			}
			
			if (isRail(x, y, level)) {
				// Joining an existing rail combines the straight pair with the existing
				// neighbours. Horizontal 1|4 with a rail at y+1 gives 7, and more than two
				// directions are refused where a road or wire shares the tile.
				int mask = direction | Direction.opposite(direction) | getRailMask(x, y, level);
				if (Direction.countDirections(mask) > 2 && (isRoad(x, y) || isWire(x, y))) {
					return false;
				}
			}
			
			// Rails never enter a military zone.
			if (tile.zone == Zone.MILITARY) {
				return false;
			}
		}
		
		return true;
	}
	
	public boolean isBuildable(Zone zone, int x, int y) {
		// Roads and rails block only non-persistent zones. With a building present, the zone must
		// equal or outrank the building's zone.
		if (!isLand(x, y) || !haveAccess(x, y) || (isRoad(x, y) || isRail(x, y, 0) || isRail(x, y, 1))
				&& !zone.isPersistent()) {
			return false;
		}
		
		Tile tile = city.getTile(x, y);
		if (tile.building != null) {
			Zone otherZone = tile.building.draft.zone;
			return zone.isSuperiorTo(otherZone) || zone == otherZone;
		}
		
		return true;
	}
	
	public boolean isBuildableEmpty(final int x, final int y) {
		if (!isLand(x, y) || !haveAccess(x, y)) {
			return false;
		}
		
		Tile tile = city.getTile(x, y);
		// An elevated rail on level 1 is tolerated as long as it has no pile on this tile.
		return tile.getRoad(0) == null && tile.getRoad(1) == null && tile.building == null && tile.wire == null
				&& tile.rail[0] == null && (tile.rail[1] == null || !tile.rail[1].pile);
	}
	
	public boolean isBuildableAccess(int x1, int y1, int x2, int y2) {
		int directionX = (int) Math.signum(x2 - x1);
		int directionY = (int) Math.signum(y2 - y1);
		
		final int LENGTH = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
		// Diagonal lines are refused, and every tile on the line must have build access.
		if ((directionX != 0 && directionY != 0) || !isValid(x1, y1) || !isValid(x2, y2)) {
			return false;
		}
		for (int i = 0; i <= LENGTH; i++) {
			int x = x1 + i * directionX;
			int y = y1 + i * directionY;
			if (!haveAccess(x, y)) {
				return false;
			}
		}
		return true;
	}
	
	public boolean isWireBuildable(int x1, int y1, int x2, int y2) {
		int directionX = (int) Math.signum(x2 - x1);
		int directionY = (int) Math.signum(y2 - y1);
		
		final int LENGTH = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
		int direction = Direction.fromDifferential(directionX, directionY);
		// Only straight lines whose two ends can both take a pile pass.
		if ((directionX != 0 && directionY != 0) || !isWirePileBuildable(x1, y1) || !isWirePileBuildable(x2, y2)) {
			return false;
		}
		for (int i = 0; i <= LENGTH; i++) {
			int x = x1 + i * directionX;
			int y = y1 + i * directionY;
			
			Tile tile = city.getTile(x, y);
			// A tile blocks the line if it has an existing wire on ground unfit for a pile that
			// does not already run this way. It also blocks for a level-0 road with nonzero
			// dLevel, any zone mark, any building, or missing access.
			if ((isWire(x, y) && !isWirePileBuildable(x, y)) && !Direction.isIn(direction, tile.wire.frame)
					|| tile.getRoad(0) != null && tile.getRoad(0).dLevel != 0 || isZone(x, y) || isBuilding(x, y)
					|| !haveAccess(x, y)) {
				return false;
			}
		}
		return true;
	}
	
	public boolean isRoad(int x, int y) {
		return isValid(x, y) && city.getTile(x, y).hasRoad();
	}
	
	public boolean isTerrainBuildable(boolean water, int x, int y) {
		if (!isValid(x, y)) {
			return false;
		}
		Tile tile = city.getTile(x, y);
		// The water flag names the target, so turning a tile into water needs land now, and vice
		// versa. A building permits the change only if it is unlocked and of an RCI building type.
		return (tile.building == null || !tile.building.isLocked() && tile.building.draft.buildingType.rci)
				&& (water ? isLand(x, y) : isWater(x, y));
	}
	
	public boolean isValid(int x, int y) {
		return city.isValid(x, y);
	}
	
	public boolean isWater(int x, int y) {
		return isValid(x, y) && city.getTile(x, y).ground.isWater();
	}
	
	public boolean isWire(int x, int y) {
		return isValid(x, y) && city.getTile(x, y).wire != null;
	}
	
	/**
	 * Returns true only when the zone changes. Both per-zone counters move by one, the tile loses
	 * its wire run and tree, and zone sizes around it are recomputed. Off-map or unchanged tiles
	 * return false.
	 */
	public boolean markZone(Zone zone, int x, int y) {
		if (!city.isValid(x, y)) {
			return false;
		}
		
		Tile tile = city.getTile(x, y);
		if (tile.zone != zone) {
			city.zoneCounter[tile.zone.ordinal()]--;
			city.zoneCounter[zone.ordinal()]++;
			
			removeTileInfluence(x, y);
			
			if (tile.wire != null) {
				remove(tile.wire, x, y);
			}
			if (tile.tree != null) {
				tile.tree = null;
			}
			tile.zone = zone;
			
			updateZoneSizeForInfluencedTiles(x, y, 1, 1);
			
			addTileInfluence(x, y);
			
			return true;
		}
		return false;
	}

	/**
	 * The tile is fetched unchecked. The upper road level goes before the ground level, and level
	 * 0 is removed once more if isRoad still sees a road. Buildings go over their whole footprint,
	 * and wires take their connected run with them.
	 */
	public void remove(int x, int y) {
		Tile tile = city.getTile(x, y);
		
		if (isTree(x, y)) {
			removeTree(x, y);
		}
		if (tile.getRoad(1) != null) {
			removeRoad(tile, x, y, 1);
		}
		if (tile.getRoad(0) != null) {
			removeRoad(tile, x, y, 0);
		}
		if (isRoad(x, y)) {
			removeRoad(tile, x, y, 0);
		}
		if (isBuilding(x, y)) {
			remove(tile.building);
		}
		if (isWire(x, y)) {
			remove(tile.wire, x, y);
		}
		if (isRail(x, y, 0)) {
			remove(tile.rail[0]);
		}
		if (isRail(x, y, 1)) {
			remove(tile.rail[1]);
		}
	}
	
	/**
	 * Clears the reference from every footprint tile and drops the building from city.buildings,
	 * with the footprint's influence suspended meanwhile.
	 */
	public void remove(Building building) {
		int x = building.x;
		int y = building.y;
		
		removeTileInfluence(x, y, building.draft.width, building.draft.height);
		
		for (int i = y; i < y + building.draft.height; i++) {
			for (int j = x; j < x + building.draft.width; j++) {
				Tile tile = city.getTile(j, i);
				tile.building = null;
			}
		}
		city.buildings.remove(building);
		
		addTileInfluence(x, y, building.draft.width, building.draft.height);
	}
	
	public void remove(BusStop busStop, int x, int y) {
		removeTileInfluence(x, y);

		Tile tile = city.getTile(x, y);
		// The upper road level is checked first. The stop is detached only from a road whose
		// busStop is this exact object; otherwise only the influence round trip happens.
		Road road = tile.getRoad(1);
		if (road == null || road.busStop != busStop) {
			road = tile.getRoad(0);
		}
		if (road != null && road.busStop == busStop) {
			road.busStop = null;
			city.busStops.remove(busStop);
		}

		addTileInfluence(x, y);
	}

	public void remove(Rail rail) {
		int x = rail.x;
		int y = rail.y;

		Tile tile = city.getTile(x, y);
		int level = rail.draft.groundLevel;
		tile.rail[level] = null;
		city.rails.remove(rail);

		// For each link bit (frame % 16 keeps the four bits), walks outward through the unbroken
		// run of rails on the same level, trimming each frame to the neighbours still there.
		for (int i = 1; i <= 8; i <<= 1) {
			if (!Direction.isIn(i, rail.frame % 16)) {
				continue;
			}
			for (int d = 1; d < city.width; d++) {
				int x2 = rail.x + Direction.differenceX(i) * d;
				int y2 = rail.y + Direction.differenceY(i) * d;
				if (!city.isValid(x2, y2)) {
					break;
				}

				Tile tile2 = city.getTile(x2, y2);
				Rail rail2 = tile2.rail[level];
				if (rail2 == null) {
					break;
				}
				// % binds tighter than &, so the old four bits are ANDed with the current
				// neighbour mask.
				rail2.frame = rail2.frame % 16 & getRailMask(x2, y2, level);

				// remove disconnected piles
				if (level > 0) {
					// Elevated runs stop at the first pile. A rail on a tile free of wire, road,
					// tree, water and ground rail gets a new pile and ends the walk; one that
					// cannot take a pile is removed and the walk goes on. Ground-level walks run
					// to the end of the run.
					if (rail2.pile) {
						break;
					}
					if (!isWire(x2, y2) && !isRoad(x2, y2) && !isTree(x2, y2) && !isWater(x2, y2)
							&& !isRail(x2, y2, 0)) {
						rail2.pile = true;
						break;
					} else {
						tile2.rail[level] = null;
						city.rails.remove(rail2);
					}
				}
			}
		}
	}

	public void remove(Wire wire, int x, int y) {
		// The start wire drops its pile flag, so the flood below always removes it.
		wire.isPunch = false;

		int x1 = x, y1 = y, x2 = x, y2 = y;
		Queue<Integer> q = new LinkedList<Integer>();
		// Positions are queued as x + y * city.width and decoded with % and /.
		q.add(x + y * city.width);
		while (!q.isEmpty()) {
			int p = q.remove();
			int px = p % city.width;
			int py = p / city.width;

			Tile tile = city.getTile(px, py);
			Wire nextWire = tile.wire;
			// A wire is removed, and its frame directions followed, when it has no pile or is a
			// pile with no same-draft neighbour left. Piles still joined to other wires stop the
			// spread and stay. Setting tile.wire to null keeps a tile from being handled twice.
			if (tile.wire != null && (!tile.wire.isPunch || getWireMask(tile.wire.draft, px, py) == 0)) {
				for (int i = 1; i <= 8; i <<= 1) {
					if (!Direction.isIn(i, tile.wire.frame)) {
						continue;
					}
					q.add(px + Direction.differenceX(i) + (py + Direction.differenceY(i)) * city.width);
				}
				// The bounding box of removed wires, starting at (x, y), limits the realignment of
				// what remains around the gap.
				x1 = Math.min(x1, px);
				y1 = Math.min(y1, py);
				x2 = Math.max(x2, px);
				y2 = Math.max(y2, py);
				city.wires.remove(nextWire);
				tile.wire = null;
			}
		}

		alignWires(x1, y1, x2, y2);
	}

	public void removeTree(int x, int y) {
		removeTileInfluence(x, y);
		city.getTile(x, y).tree = null;
		addTileInfluence(x, y);
	}

	public void removePunch(Wire wire, int x, int y) {
		// A frame that Direction.opposite maps to itself, other than 0xF, only loses its pile. Any
		// other frame takes its whole connected run down through remove(Wire, ...).
		int m = wire.frame;
		if (Direction.opposite(m) == m && m != 0xF) {
			wire.isPunch = false;
		} else {
			remove(wire, x, y);
		}
	}

	public void removeRailPile(Rail rail) {
		// Only piles of rails whose draft is not onGround are touched. A piled rail with at most
		// one link, or whose axis count exceeds two, is removed outright; any other piled rail
		// just loses the pile.
		if (rail.pile && !rail.draft.onGround) {
			int mask = rail.frame % 16;
			if (Direction.countDirections(Direction.axis(mask)) > 2 || Direction.countDirections(mask) <= 1) {
				remove(rail);
			} else {
				rail.pile = false;
			}
		}
	}

	public void removeRoad(Tile tile, int x, int y, int dLevel) {
		// RoadBuilder takes the tile before the level.
		roadBuilder.remove(x, y, tile, dLevel);
	}
	
	/**
	 * Influence is subtracted only when the counter is 0, so a repeated call does not subtract
	 * twice. Such calls are logged and counted, and the matching addTileInfluence calls bring the
	 * counter back down.
	 */
	public void removeTileInfluence(int x, int y) {
		if (!city.isValid(x, y)) {
			return;
		}
		
		Tile tile = city.getTile(x, y);
		if (tile.modifyCounter == 0) {
			((Influence) city.components[CityComponent.TYPE_INFLUENCE]).removeBaseInfluenceFromTile(tile, x, y);
		} else {
			Log.e("CityModifier", "Wrong modify counter on removing!");
		}
		tile.modifyCounter++;
	}
	
	public void removeTileInfluence(int x, int y, int w, int h) {
		for (int i = 0; i < w; i++) {
			for (int j = 0; j < h; j++) {
				removeTileInfluence(x + i, y + j);
			}
		}
	}
	
	/**
	 * Tries to place a crater with given parameters at given coords.
	 */
	public void tryToPlaceCrater(BuildingDraft draft, int x, int y) {
		// Placement is all or nothing: any footprint tile off the map, or on water when the draft
		// needsLand, cancels it before anything changes.
		int xEnd = x + draft.width;
		int yEnd = y + draft.height;
		
		for (int i = x; i < xEnd; i++) {
			for (int j = y; j < yEnd; j++) {
				if (!city.isValid(i, j) || city.getTile(i, j).ground.isWater() && draft.needsLand) {
					return;
				}
			}
		}
		
		for (int i = x; i < xEnd; i++) {
			for (int j = y; j < yEnd; j++) {
				remove(i, j);
			}
		}
		
		removeTileInfluence(x, y, draft.width, draft.height);
		
		long absoluteDay = ((Date) city.components[CityComponent.TYPE_DATE]).getAbsoluteDay();
		// Uses frame 0, no deco frame and the last flag true, as rubble does. Unlike build, zone
		// marks and cached zone sizes are left untouched.
		Building building = new Building(draft, x, y, 0, -1, absoluteDay, true);
		
		for (int i = x; i < xEnd; i++) {
			for (int j = y; j < yEnd; j++) {
				city.getTile(i, j).building = building;
			}
		}
		city.buildings.add(building);
		
		addTileInfluence(x, y, draft.width, draft.height);
	}
}
