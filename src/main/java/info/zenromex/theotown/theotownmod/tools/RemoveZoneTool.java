/*
 * Dezones a dragged rectangle, at most 15 tiles on a side, using its own loop in place of
 * RemoveTool's operation chain. Unzoned tiles are skipped. On a zoned tile, an unlocked building
 * is removed with no refund, with an animation over its footprint and a destroy sound. The tile is
 * reset to Zone.NONE only when no building is left on it.
 */
package info.zenromex.theotown.theotownmod.tools;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.components.soundsource.BuildingSoundSource;
import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.Zone;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.resources.SoundType;

public final class RemoveZoneTool extends RemoveTool {

	@Override
	protected final void build(int press_x, int press_y, int release_x, int release_y) {
		// Rows form the outer loop, and both offsets count from the smaller corner, so the drag
		// direction does not matter.
		for (int cY = 0; cY <= Math.abs(release_y - press_y); cY++) {
			for (int cX = 0; cX <= Math.abs(release_x - press_x); cX++) {
				int x = Math.min(press_x, release_x) + cX;
				int y = Math.min(press_y, release_y) + cY;
				Tile tile = city.getTile(x, y);
				if (tile.zone == Zone.NONE)
					continue;
				Building b = tile.building;
				if (b != null) {
					if (!b.isLocked()) {
						modifier.remove(b);
						addDestructionAnimation(b.x, b.y, b.draft.width, b.draft.height);
						soundManager.playOnce(Resources.SOUND_DESTROY, SoundType.GAME, new BuildingSoundSource(city, b));
					}
				}
				// This reads tile.building again instead of using b, so a tile whose building was
				// locked keeps its zone.
				if (tile.building == null) {
					modifier.markZone(Zone.NONE, x, y);
				}
			}
		}
	}

	@Override
	public final int getIcon() {
		return Resources.ICON_REMOVE;
	}

	@Override
	public final String getName() {
		return city.translator.translate(R.string.toolremove_zone_title);
	}

	@Override
	protected final boolean isValid(int x, int y) {
		return true;
	}

	@Override
	protected final boolean isValid(int press_x, int press_y, int release_x, int release_y) {
		// This uses the same 15-tile limit on the longer side as the base tool.
		int dim = Math.max(Math.abs(release_x - press_x), Math.abs(release_y - press_y)) + 1;
		return dim <= 15;
	}

}
