/*
 * Builds a minimap RGB color for one tile in layers: the ground draft's seasonal color is
 * overridden by a tree, road or rail, then by a building gray, then by a zone color. Buildings are
 * then dimmed, and finally a checkerboard-and-slope shade is added and each channel is clamped to
 * 0..255.
 */
package info.zenromex.theotown.theotownmod.map.miniatureview;

import info.zenromex.theotown.theotownmod.draft.GroundDraft;
import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.Zone;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.map.objects.Ground;
import info.zenromex.theotown.theotownmod.map.objects.Road;
import info.zenromex.theotown.theotownmod.map.objects.Tree;
import info.zenromex.theotown.theotownmod.resources.WinterManager;

public class DefaultMiniatureViewColoring implements MiniatureViewColoring {
	@Override
	public void getMiniatureColor(int[] colors, Tile tile, int x, int y) {
		// (x + y) % 2 * 4 is either 0 or 4, which gives a checkerboard offset; for example, x=3
		// and y=4 give 4.
		int parity = (x + y) % 2 * 4;
		Ground ground = tile.ground;
		GroundDraft draft = ground.draft;
		Tree tree = tile.tree;
		Building building = tile.building;
		Road road = tile.getRoad(0);
		if (road == null) {
			road = tile.getRoad(1);
		}
		boolean winter = WinterManager.isWinter();

		int shade = 0;
		if (ground.isWater()) {
			shade = parity;
			// Water is shaded by its height in steps of 15, so a height of 45 adds 3.
			shade += ground.height / 15;
		} else {
			shade = parity;
			// Land is shaded by its slope, so heightDX 10 and heightDY 2 add 2.
			shade += (ground.heightDX - tile.ground.heightDY) / 4;
		}
		int red, green, blue;
		if (winter) {
			red = draft.mapColorWinter.r;
			green = draft.mapColorWinter.g;
			blue = draft.mapColorWinter.b;
		} else {
			red = draft.mapColor.r;
			green = draft.mapColor.g;
			blue = draft.mapColor.b;
		}
		// A tree takes precedence over road and rail, and its frame brightens it, with green
		// rising twice as fast in summer; frame 3 gives 36, 56, 23.
		if (tree != null) {
			int frame = tree.frame;
			if (winter) {
				red = 193 + frame;
				green = 200 + frame;
				blue = 195 + frame;
			} else {
				red = 33 + frame;
				green = 50 + frame * 2;
				blue = 20 + frame;
			}
		} else if (road != null) {
			red = 82;
			green = 71;
			blue = 69;
		} else if (tile.rail[0] != null || tile.rail[1] != null) {
			red = 200;
			green = 200;
			blue = 200;
		}
		if (building != null) {
			red = 121;
			green = 122;
			blue = 128;
		}
		// The tile's own zone wins, otherwise the building's draft zone is used, and zones not
		// listed below keep the earlier color.
		Zone zone = tile.zone == Zone.NONE ? building != null ? building.draft.zone : Zone.NONE : tile.zone;
		switch (zone) {
		case RESIDENTIAL:
			red = 82;
			green = 180;
			blue = 40;
			break;
		case RESIDENTIAL_LVL2:
			red = 40;
			green = 220;
			blue = 100;
			break;
		case COMMCERCIAL:
			red = 91;
			green = 95;
			blue = 255;
			break;
		case COMMERCIAL_LVL2:
			red = 140;
			green = 100;
			blue = 255;
			break;
		case INDUSTRIAL:
			red = 210;
			green = 208;
			blue = 14;
			break;
		case INDUSTRIAL_LVL2:
			red = 243;
			green = 228;
			blue = 170;
			break;
		case INDUSTRIAL_FARM:
			red = 255;
			green = 255;
			blue = 50;
			break;
		case INDUSTRIAL_HARBOR:
			red = 251;
			green = 171;
			blue = 107;
			break;
		default:
			break;
		}
		// Buildings are dimmed, so red 82 becomes 61 when the building is occupied or 32 when it
		// is empty, and destroyed buildings turn black.
		if (building != null) {
			if (building.isEmpty) {
				red = red * 40 / 100;
				green = green * 40 / 100;
				blue = blue * 40 / 100;
			} else {
				red = red * 75 / 100;
				green = green * 75 / 100;
				blue = blue * 75 / 100;
			}
			if (building.draft.zone == Zone.DESTROYED) {
				red = green = blue = 0;
			}
		}
		// Shade is applied last, so even black tiles receive the offset before clamping.
		red += shade;
		green += shade;
		blue += shade;
		colors[0] = Math.min(Math.max(red, 0), 255);
		colors[1] = Math.min(Math.max(green, 0), 255);
		colors[2] = Math.min(Math.max(blue, 0), 255);
	}
}
