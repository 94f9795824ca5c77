package info.zenromex.theotown.theotownmod.map.modifier;

import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.Direction;
import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.stapel2d.util.IntList;

/**
 * Builds a straight horizontal or vertical line of tiles, each at level 0 (ground) or level 1
 * (bridge). Subclasses decide what may go on a tile, what it costs and what gets built there.
 */
public abstract class LineBuilder {
	protected City city;
	protected CityModifier modifier;
	
	protected int sx, sy, dx, dy, tx, ty;
	protected int length, dir,dirIndex;
	
	protected int minLevel = 0, maxLevel = 1;
	protected IntList levels = new IntList();
	public long price = 0;
	
	boolean valid;

	public LineBuilder(CityModifier modifier) {
		city = modifier.city;
		this.modifier = modifier;
	}
	
	/**
	 * Only straight lines inside the city are accepted; anything else leaves valid false and
	 * build() will throw. All levels and the price are reset here, so call this before setting any
	 * level.
	 */
	public final void setLine(int sx, int sy, int tx, int ty) {
		valid = false;
		
		if (sx != tx && sy != ty)
			valid = false;
		else if (!city.isValid(sx, sy) || !city.isValid(tx, ty))
			valid = false;
		else {
			this.sx = sx;
			this.sy = sy;
			this.tx = tx;
			this.ty = ty;
			dx = tx - sx;
			dy = ty - sy;
			
			// The end tile is included, so from sx=2 to tx=5 dx is 3 and length is 4. dx and dy
			// are then replaced by the unit step along dir.
			length = Math.max(Math.abs(dx), Math.abs(dy)) + 1;
			dir = Direction.fromDifferential(dx, dy);
			dirIndex = Direction.toIndex(dir);
			dx = Direction.differenceX(dir);
			dy = Direction.differenceY(dir);
			levels.size = 0;
			for (int i = 0; i < length; i++)
				levels.add(0);
			price = 0;
			
			valid = true;
		}
	}
	
	/**
	 * Sets the maximum allowed level down to 0.
	 */
	public final void setMaxLevel() {
		maxLevel = 0;
	}
	
	/**
	 * Sets all levels from start+border to end-border to 1.
	 * @param border Width of the outer parts with level 0. If border is 0, all levels are set to 1
	 */
	public final void setInnerLevels(int border) {
		for (int i = border; i < length - border; i++)
			levels.data[i] = 1;
	}
	
	/**
	 * Sets all levels to 1.
	 */
	public final void setLevels() {
		for (int i = 0; i < length; i++)
			levels.data[i] = 1;
	}
	
	/**
	 * step must be in 0..length-1 of the last setLine; levels.data is indexed directly.
	 */
	public final void setLevel(int level, int step) {
		levels.data[step] = level;
	}
	
	public final int getLevel(int step) {
		return levels.data[step];
	}
	
	/**
	 * Also adds the line's cost to price. price is zeroed only in setLine.
	 */
	public final boolean isBuildable() {
		adjustLevels();
		calculatePrice();
		return valid;
	}
	
	/**
	 * Runs in three passes: all tiles are built, then each built tile is processed, then the
	 * neighbours. This way neighbour handling sees the finished line.
	 */
	public final void build() {
		if (!valid) //invalid lines must not be built
			throw new IllegalStateException("Road builder is not properly set up");
		
		beginBuild();
		
		adjustLevels();
		calculatePrice();
		
		iterateOverLine(new TileHandler() {
			@Override
			public void process(int step, int x, int y, Tile tile, int level, int side) {
				buildOnTile(step, x, y, tile, level, side);
			}
		});
		
		iterateOverLine(new TileHandler() {
			@Override
			public void process(int step, int x, int y, Tile tile, int level, int side) {
				processBuiltTile(x, y, tile, level);
			}
		});
		
		iterateOverNeighbors(new NeighborHandler() {
			@Override
			public void process(int x1, int y1, Tile tile1, int level1, int x2, int y2, Tile tile2) {
				processNeighborOfBuiltTile(x1, y1, tile1, level1, x2, y2, tile2);
			}
		});
		
		endBuild();
	}
	
	public final int getLength() {
		return length;
	}
	
	public final void remove(int x, int y, Tile tile, int level) {
		destroySingleTile(x, y, tile, level);
	}
	
	/**
	 * Recursive. For each of the four neighbours, at both levels, a false from
	 * processNeighborOfDestroyedTile destroys that neighbour too, so a removal can cascade along
	 * unsupported pieces.
	 */
	private void destroySingleTile(int x, int y, Tile tile, int level) {
		destroyTile(tile, level);
		
		// check if we can extend the destruction to neighbors
		for (int neighborDir = 1; neighborDir <= 8; neighborDir <<= 1) {
			int x2 = x + Direction.differenceX(neighborDir);
			int y2 = y + Direction.differenceY(neighborDir);
			if (city.isValid(x2, y2)) {
				for (int level2 = 0; level2 <= 1; level2++) {
					if (!processNeighborOfDestroyedTile(x, y, level, x2, y2, city.getTile(x2, y2), level2))
						destroySingleTile(x2, y2, city.getTile(x2, y2), level2);
				}
			}
		}
		
	}
	
	/**
	 * Returns true if the neighbor shouldn't be deleted
	 */
	protected abstract boolean processNeighborOfDestroyedTile(int x, int y, int level, int x2, int y2,
			Tile tile2, int level2);

	/**
	 * Raises blocked tiles to a bridge, closes short gaps between bridge parts and lifts ramp ends
	 * that can't hold a ramp. It clears valid if the line still can't be built or a tile lacks
	 * access.
	 */
	private void adjustLevels() {
		iterateOverLine(new TileHandler() {
			@Override
			public void process(int step, int x, int y, Tile tile, int level, int side) {
				if (!canBuildOnTile(step, tile, levels.data[step], 0)) {
					// Capped at maxLevel, so after setMaxLevel() a blocked tile stays at 0 and
					// invalidates the line.
					levels.data[step] = Math.min(levels.data[step] + 1, maxLevel);
					valid &= canBuildOnTile(step, tile, levels.data[step], 0);
					valid &= modifier.haveAccess(x, y);
				}
			}
		});
		
		// A one-element array so the anonymous handler below can set the flag; captured locals
		// must be effectively final.
		final boolean[] changedFlag = new boolean[] {true};
		// Repeats until a pass changes nothing, since filling one gap or lifting a ramp can create
		// a new gap.
		while (changedFlag[0] && valid) {
			changedFlag[0] = false;
			
			// fill gaps of up to two level 0 tiles between level 1 tiles
			for (int i = 3; i < length; i++)
				if (levels.data[i-3] == levels.data[i] && levels.data[i] == 1 && (levels.data[i-2] == 0 || levels.data[i-1] == 0)) {
					// Levels 1,0,0,1 become 1,1,1,1. A span with only one 0, such as 1,0,1,1, is
					// filled the same way.
					levels.data[i-2] = 1;
					levels.data[i-1] = 1;
					changedFlag[0] = true;
				}
			
			// fill gaps of a single level 0 tile between level 1 tiles
			for (int i = 2; i < length; i++)
				if (levels.data[i-2] == levels.data[i] && levels.data[i] == 1 && levels.data[i-1] == 0) {
					levels.data[i-1] = 1;
					changedFlag[0] = true;
				}
			
			// check bridge end points, rise up there while necessary
			iterateOverLine(new TileHandler() {
				@Override
				public void process(int step, int x, int y, Tile tile, int level, int side) {
					// A lower tile before a higher one needs a ramp up (side 1); if the tile can't
					// take it, it becomes bridge too.
					if (step < length - 1 && levels.data[step] < levels.data[step+1]
							&& !canBuildOnTile(step, tile, levels.data[step], 1)) {
						levels.data[step] = 1;
						changedFlag[0] = true;
					}
					else if (step > 0 && levels.data[step] < levels.data[step-1]
							&& !canBuildOnTile(step, tile, levels.data[step], -1)) {
						levels.data[step] = 1;
						changedFlag[0] = true;
					}
				}
			});
		}
		
		// Ramps still blocked after the loop can't be lifted any further, so they invalidate the
		// line.
		iterateOverLine(new TileHandler() {
			@Override
			public void process(int step, int x, int y, Tile tile, int level, int side) {
				// check bridge end points again, invalidate if blocked
				if (step < length - 1 && levels.data[step] < levels.data[step+1])
					valid &= canBuildOnTile(step, tile, levels.data[step], 1);
				if (step > 0 && levels.data[step] < levels.data[step-1])
					valid &= canBuildOnTile(step, tile, levels.data[step], -1);
			}
		});
		
	}
	
	/**
	 * Is actually only valid after calling adjustLevels()
	 */
	private void calculatePrice() {
		iterateOverLine(new TileHandler() {
			@Override
			public void process(int step, int x, int y, Tile tile, int level, int side) {
				price += getPriceForTile(tile, level);
			}
		});
	}

	/**
	 * Stops as soon as valid turns false, so handlers can stop the walk. side is 1 when the next
	 * tile is higher, -1 when the previous one is, else 0.
	 */
	private void iterateOverLine(TileHandler handler) {
		for (int step = 0; step < length && valid; step++) {
			int x = sx + step * dx;
			int y = sy + step * dy;
			int level = 0;
			if (step < length - 1 && levels.data[step] < levels.data[step+1])
				level = 1;
			else if (step > 0 && levels.data[step] < levels.data[step-1])
				level = -1;
			handler.process(step, x, y, city.getTile(x, y), levels.data[step], level);			
		}
	}

	private void iterateOverNeighbors(NeighborHandler handler) {
		for (int step = 0; step < length && valid; step++) {
			int x = sx + step * dx;
			int y = sy + step * dy;
			// side neighbors
			for (int dSide = -1; dSide <= 2; dSide += 2) {
				// Perpendicular offsets: for a step of dx=1, dy=0 this visits (x, y+1) and (x,
				// y-1). dSide takes only -1 and 1.
				int xn = x + dy * dSide;
				int yn = y - dx * dSide;
				if (city.isValid(xn, yn)) {
					handler.process(x, y, city.getTile(x, y), levels.data[step], xn, yn, city.getTile(xn, yn));
				}
			}
			// start neighbor
			if (step == 0) {
				// The tile one step before the start and the tile one step past the end also count
				// as neighbours.
				int xn = sx - dx;
				int yn = sy - dy;
				if (city.isValid(xn, yn))
					handler.process(x, y, city.getTile(sx, sy), levels.data[step], xn, yn, city.getTile(xn, yn));
			}
			// end neighbor
			if (step == length - 1) {
				int xn = tx + dx;
				int yn = ty + dy;
				if (city.isValid(xn, yn))
					handler.process(x, y, city.getTile(x, y), levels.data[step], xn, yn, city.getTile(xn, yn));
			}
		}
	}

	protected abstract void beginBuild();

	/**
	 * 
	 * @param level The requested level
	 * @param side 0 indicates no bridge ramp. 1 indicates a bridge to the following position. -1 stands for preceding position
	 */
	protected abstract void buildOnTile(int step, int x, int y, Tile tile, int level, int side);
	
	protected abstract void processBuiltTile(int x, int y, Tile tile, int level);
	
	protected abstract void processNeighborOfBuiltTile(int x, int y, Tile tile, int level, int x2, int y2, Tile tile2);

	protected abstract void endBuild();

	protected abstract long getPriceForTile(Tile tile, int level);
	
	protected abstract boolean canBuildOnTile(int step, Tile tile, int level, int side);
	
	protected abstract void destroyTile(Tile tile, int level);
	
	public final int getDir() {
		return dir;
	}

	private static interface TileHandler {
		/**
		 * Does something on a tile of the line.
		 * 
		 * @param step The step of this tile in the line from start to end
		 * @param level The level on which the operation is performed
		 * @param side 0 indicates no bridge ramp. 1 indicates a bridge to the following position. -1 stands for preceding position
		 */
		void process(int step, int x, int y, Tile tile, int level, int side);
	}
	
	private static interface NeighborHandler {
		void process(int x, int y, Tile tile, int level, int x2, int y2, Tile tile2);
	}

}
