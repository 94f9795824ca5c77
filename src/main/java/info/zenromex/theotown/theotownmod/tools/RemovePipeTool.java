/*
 * Removes water pipes from a dragged rectangle of tiles and draws the map the way PipeTool does. A
 * private PipeTool is bound to the same city and gets every drawing call, so pipes stay visible
 * while removing. build visits each tile in the selection, drops any pipe from the city's pipe
 * list and its tile, realigns pipes there, then plays the destruction animation and sound.
 */
package info.zenromex.theotown.theotownmod.tools;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.components.soundsource.TileSoundSource;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.Drawer;
import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.objects.Pipe;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.resources.SoundType;
import info.zenromex.theotown.theotownmod.tools.marker.WaterPipeMarker;

// A tool with which you can remove water pipes
public final class RemovePipeTool extends RemoveTool {

	// A pipe tool for drawing the tiles
	private PipeTool pipeTool;

	// Constructor
	public RemovePipeTool() {
		setMarker(new WaterPipeMarker());
		// Only the drawing methods of this helper are called, and none of them read the draft, so
		// null is passed.
		pipeTool = new PipeTool(null);
	}
	
	@Override
	public void bind(City city) {
		super.bind(city);
		// The helper reads city tiles and rotation while drawing, so it must be bound to the same
		// city.
		pipeTool.bind(city);
	}

	@Override
	protected void build(int startX, int startY, int endX, int endY) {
		// Iterate over all affected tiles
		for (int y = 0; y <= Math.abs(endY - startY); y++) {
			for (int x = 0; x <= Math.abs(endX - startX); x++) {
				// Get the coordinates
				int tx = Math.min(startX, endX) + x;
				int ty = Math.min(startY, endY) + y;
				// If the tile contains no pipe, skip it
				if (city.getTile(tx, ty).pipe == null) continue;
				// Remove the pipe
				Tile tile = modifier.city.getTile(tx, ty);
				Pipe pipe = tile.pipe;
				if (pipe != null) {
					// The pipe leaves the city list before the tile field is cleared, while the
					// reference is still held.
					modifier.city.pipes.remove(pipe);
					tile.pipe = null;
					// Realignment covers just this one tile and runs after the pipe is gone from
					// both places, so it sees the tile as empty.
					modifier.alignPipes(tx, ty, tx, ty);
				}
				// Add destruction animation
				addDestructionAnimation(tx, ty);
				// Play sound
				soundManager.playOnce(Resources.SOUND_DESTROY, SoundType.GAME, new TileSoundSource(city, tx, ty));
			}
		}
	}

	@Override
	public void drawGround(int x, int y, Tile tile, Drawer drawer) {
		pipeTool.drawGround(x, y, tile, drawer);
	}

	@Override
	public void drawZone(int x, int y, Tile tile, Drawer drawer) {
		pipeTool.drawZone(x, y, tile, drawer);
	}

	@Override
	protected void drawMarkerOverlay(int x, int y, Tile tile, Drawer drawer) {
		// Through the helper, tiles holding a pipe get no marker overlay.
		pipeTool.drawMarkerOverlay(x, y, tile, drawer);
	}
	
	@Override
	public void drawRoad(int x, int y, Tile tile, Drawer drawer, int part) {
		pipeTool.drawRoad(x, y, tile, drawer, part);
	}
	
	@Override
	public void drawBuilding(int x, int y, Tile tile, Drawer drawer) {
		pipeTool.drawBuilding(x, y, tile, drawer);
	}
	
	@Override
	public int getIcon() {
		return Resources.ICON_REMOVE;
	}

	@Override
	public String getName() {
		// The title comes from a fixed string resource, since this tool has no draft.
		return city.translator.translate(R.string.toolremove_pipe_title);
	}

}
