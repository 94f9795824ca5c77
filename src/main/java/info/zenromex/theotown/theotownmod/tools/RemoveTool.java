/*
 * Implements the area remove tool. A drag selects a rectangle no longer than 15 tiles on a side.
 * On each tile, a chain of remove operations runs until one reports it handled the tile, so at
 * most one operation acts per tile per drag. The removeUnder toggle, exposed as a tool action,
 * reverses that chain. Before any removal, build snapshots each tile into a TileGhost grid and
 * skips tiles whose contents changed. Operations queue destruction animations; drawOnTop draws
 * them and marks them finished, and update drops finished ones from the head of the queue.
 */
package info.zenromex.theotown.theotownmod.tools;

import android.os.SystemClock;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.map.Drawer;
import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.Zone;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.map.components.ToolAction;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.map.objects.BusStop;
import info.zenromex.theotown.theotownmod.map.objects.Rail;
import info.zenromex.theotown.theotownmod.map.objects.Road;
import info.zenromex.theotown.theotownmod.map.objects.Tree;
import info.zenromex.theotown.theotownmod.map.objects.Wire;
import info.zenromex.theotown.theotownmod.resources.Resources;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class RemoveTool extends TwoModesTool {

	/**
	 * One tile's animation, with its start time taken from uptimeMillis. drawOnTop clears valid
	 * once the animation has run out, and update then dequeues it.
	 */
	private final class DestructionAnimation {

		int x, y;
		long time;
		boolean valid;

	}

	/**
	 * Holds references to everything on a tile before any removal. The later check compares
	 * identity against these, including each road's bus stop.
	 */
	private final class TileGhost {

		Building building;
		Road[] road;
		BusStop[] busStop;
		Tree tree;
		Wire wire;
		Zone zone;
		Rail[] rail;

		public TileGhost(Tile tile) {
			building = tile.building;
			road = new Road[2];
			road[0] = tile.getRoad(0);
			road[1] = tile.getRoad(1);
			busStop = new BusStop[2];
			busStop[0] = road[0] != null ? road[0].busStop : null;
			busStop[1] = road[1] != null ? road[1].busStop : null;
			tree = tile.tree;
			wire = tile.wire;
			zone = tile.zone;
			rail = new Rail[] { tile.rail[0], tile.rail[1] };
		}

	}

	/**
	 * Flipped by the tool action added in the constructor; when true, build runs the operation
	 * chain in reverse.
	 */
	boolean removeUnder;
	/**
	 * A FIFO queue. update removes entries only from the head, so a finished entry behind a
	 * running one stays until the head finishes.
	 */
	private Queue<DestructionAnimation> destructionAnimations = new LinkedList<DestructionAnimation>();

	public RemoveTool() {
		actions.add(new ToolAction() {

			@Override
			public int getIcon() {
				return Resources.ICON_REMOVE_UNDER;
			}

			@Override
			public boolean isPressed() {
				return removeUnder;
			}

			@Override
			public void onClick() {
				removeUnder = !removeUnder;
			}

			@Override
			public String getId() {
				return "cmdRemoveUnder";
			}
		});
	}

	protected final void addDestructionAnimation(int x, int y) {
		DestructionAnimation a = new DestructionAnimation();
		a.x = x;
		a.y = y;
		a.time = SystemClock.uptimeMillis();
		a.valid = true;
		destructionAnimations.add(a);
	}

	/**
	 * Adds one animation per tile of a w by h footprint starting at x,y. A w or h of zero adds
	 * nothing.
	 */
	protected final void addDestructionAnimation(int x, int y, int w, int h) {
		for (int cX = 0; cX < w; cX++) {
			for (int cY = 0; cY < h; cY++) {
				addDestructionAnimation(x + cX, y + cY);
			}
		}
	}

	/**
	 * Corners may come in any order, and min/max normalise them. For example, press (5,8) and
	 * release (3,9) give x from 3 to 5, y from 8 to 9, and a 3 by 2 ghost grid.
	 */
	protected void build(int pressX, int pressY, int releaseX, int releaseY) {
		int minX = Math.min(pressX, releaseX);
		int minY = Math.min(pressY, releaseY);
		int maxX = Math.max(pressX, releaseX);
		int maxY = Math.max(pressY, releaseY);
		TileGhost[][] ghosts = new TileGhost[maxX - minX + 1][maxY - minY + 1];
		CityComponent[] components = city.components;
		// Every ghost is captured before any removal, so the check below compares against the
		// state at the start of the drag.
		for (int x = minX; x <= maxX; x++) {
			for (int y = minY; y <= maxY; y++) {
				Tile tile = city.getTile(x, y);
				ghosts[x - minX][y - minY] = new TileGhost(tile);
			}
		}

		RemoveBuildingOperation buildingOp = new RemoveBuildingOperation(this);
		RemoveRailOperation railOp = new RemoveRailOperation(this);
		RemoveSecondRoadOperation secondRoadOp = new RemoveSecondRoadOperation(this);
		RemoveWireOperation wireOp = new RemoveWireOperation(this);
		RemoveFirstRoadOperation firstRoadOp = new RemoveFirstRoadOperation(this);
		RemoveTreeOperation treeOp = new RemoveTreeOperation(this);

		List<RemoveOperation> operations = new ArrayList<RemoveOperation>();
		// The first operation in this list that finds something wins. The default puts buildings
		// first; removeUnder puts trees first and buildings last.
		if (!removeUnder) {
			operations.add(buildingOp);
			operations.add(railOp);
			operations.add(secondRoadOp);
			operations.add(wireOp);
			operations.add(firstRoadOp);
			operations.add(treeOp);
		} else {
			operations.add(treeOp);
			operations.add(firstRoadOp);
			operations.add(wireOp);
			operations.add(secondRoadOp);
			operations.add(railOp);
			operations.add(buildingOp);
		}

		for (int x = minX; x <= maxX; x++) {
			for (int y = minY; y <= maxY; y++) {
				Tile tile = city.getTile(x, y);
				TileGhost ghost = ghosts[x - minX][y - minY];
				// Skip tiles already changed by removals earlier in this pass
				boolean valid = tile.building == ghost.building && tile.getRoad(0) == ghost.road[0] && tile.getRoad(1) == ghost.road[1] && (ghost.road[0] == null || ghost.busStop[0] == tile.getRoad(0).busStop)
						&& (ghost.road[1] == null || ghost.busStop[1] == tile.getRoad(1).busStop) && tile.tree == ghost.tree && tile.wire == ghost.wire && tile.zone == ghost.zone
						&& tile.rail[0] == ghost.rail[0] && tile.rail[1] == ghost.rail[1];
				if (!valid)
					continue;
				// Breaking on the first true means one object at most per tile per drag.
				for (int i = 0; i < operations.size(); i++) {
					if (operations.get(i).remove(tile, x, y)) {
						break;
					}
				}
			}
		}

	}

	@Override
	public final void drawOnTop(int x, int y, Tile tile, Drawer drawer) {
		switch (mode) {
		// Start tile and rectangle marks are drawn only in mode 1. Tiles outside a valid rectangle
		// get no mark.
		case 1:
			if (x == selectedX && y == selectedY) {
				drawer.draw(Resources.IMAGE_WORLD, 0, 0, Resources.FRAME_TOOLMARK + 16);
			} else if (isValid(selectedX, selectedY, x, y)) {
				boolean removeIt = tile.building != null;
				// The check for something to remove looks at building, road, tree, wire and zone.
				if (tile.hasRoad() || tile.tree != null || tile.wire != null || tile.zone != Zone.NONE)
					removeIt = true;
				if (removeIt)
					drawer.draw(Resources.IMAGE_WORLD, 0, 0, Resources.FRAME_TOOLMARK + 16 + 1);
				else
					// nothing to remove
					drawer.draw(Resources.IMAGE_WORLD, 0, 0, Resources.FRAME_TOOLMARK + 16 + 10);
			}
			break;

		default:
			break;
		}

		long now = SystemClock.uptimeMillis();
		final int c = Resources.FRAMES_DESTRUCTION_COUNT;
		for (DestructionAnimation a : destructionAnimations) {
			if (a.valid && a.x == x && a.y == y) {
				// Each animation lasts c * 200 ms. With c = 5 that is 1000 ms, and 600 ms in gives
				// progress 0.6 and frame 3. Past 1 the animation is marked finished and not drawn.
				float progress = (float) (now - a.time) / (c * 200);
				if (progress > 1) {
					a.valid = false;
				} else {
					// min keeps a progress of exactly 1 on the last frame, c - 1.
					int frame = Math.min((int) (progress * c), c - 1);
					drawer.draw(Resources.IMAGE_WORLD, 0, 0, Resources.FRAMES_DESTRUCTION + frame);
				}
			}
		}
	}

	@Override
	public final void drawTree(int x, int y, Tile tile, Drawer drawer) {
		// Trees are drawn partly transparent while this tool is active. Transparency is reset to
		// 255 so later drawing is not affected.
		drawer.engine.setTransparency(180);
		tile.tree.draw(drawer);
		drawer.engine.setTransparency(255);
	}

	@Override
	public int getIcon() {
		return Resources.ICON_REMOVE;
	}

	@Override
	public String getName() {
		return city.translator.translate(R.string.toolremove_default_title);
	}

	@Override
	protected boolean isValid(int x, int y) {
		return true;
	}

	@Override
	protected boolean isValid(int pressX, int pressY, int releaseX, int releaseY) {
		// dim is the longer side in tiles. Press (0,0) with release (14,3) gives 15 and is
		// allowed; release (15,0) gives 16 and is refused.
		int dim = Math.max(Math.abs(releaseX - pressX), Math.abs(releaseY - pressY)) + 1;
		return dim <= 15;
	}

	@Override
	public final void update() {
		super.update();

		// The loop stops at the first running entry, so it never removes an animation that is
		// still playing.
		while (!destructionAnimations.isEmpty() && !destructionAnimations.peek().valid) {
			destructionAnimations.poll();
		}
	}
	
	/**
	 * One step of build's chain. remove returns true when the tile is handled and no later
	 * operation should run, and false to pass the tile on.
	 */
	interface RemoveOperation {
		
		boolean remove(Tile tile, int x, int y);
		
	}

}
