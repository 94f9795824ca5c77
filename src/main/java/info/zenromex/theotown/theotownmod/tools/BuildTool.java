/*
 * Renders each map tile in build mode, covering ground, zones, roads, buildings, rails, wires and
 * trees, and can tint tiles and buildings by intensities from a BuildToolMarker. draw runs once
 * per tile. A building is handled only on its pivot tile, which walks the building's whole
 * footprint. The marker must be set through setMarker so that drawing and the miniature coloring
 * read the same instance. update animates the view's vertical shift for 100 ms after movement is
 * set to an uptime timestamp.
 */
package info.zenromex.theotown.theotownmod.tools;

import android.os.SystemClock;

import info.zenromex.theotown.theotownmod.map.Drawer;
import info.zenromex.theotown.theotownmod.map.IsoConverter;
import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.Zone;
import info.zenromex.theotown.theotownmod.map.components.Budget;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.map.miniatureview.MarkerMiniatureViewColoring;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.map.objects.Road;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.resources.Settings;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Color;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.tools.marker.BuildToolMarker;

public abstract class BuildTool
extends DefaultTool
{
	/**
	 * Beware: The marker-variable is not assigned automatically to the miniature view!
	 * Use {@link #setMarker(BuildToolMarker)} to assign a marker
	 */
	protected BuildToolMarker marker;
	/**
	 * Miniature colors come from this object, and it reads its own marker field, which only
	 * setMarker keeps in step with marker.
	 */
	protected MarkerMiniatureViewColoring coloring = new MarkerMiniatureViewColoring();

	@Override
	public void draw(int ox, int oy, Tile t, Drawer drawer)
	{
		// Ground, zones and layer-0 roads are drawn only for visible tiles, but the building
		// branch below runs regardless and tests visibility per footprint tile.
		boolean global = drawer.isTileVisible();

		Road r0 = t.getRoad(0);
		Road r1 = t.getRoad(1);
		Building b = t.building;
		Zone zone = t.zone;
		Engine e = drawer.engine;

		if (global)
		{
			// Tiles holding a building skip this block because the pivot tile paints ground and
			// zone for the whole footprint.
			if (r0 == null && b == null && zone == Zone.NONE)
			{
				calculatePollutionColor(ox, oy);
				e.setColor(colorBuf);
				drawGround(ox, oy, t, drawer);
				e.setColor(Colors.WHITE);
			}
			else if (r0 != null)
			{
				drawWaterGroundBorders(t, drawer);
				drawRoad(ox, oy, t, drawer, 0);
			}
			else if (b == null)
			{
				calculatePollutionColor(ox, oy);
				e.setColor(colorBuf);
				drawGround(ox, oy, t, drawer);
				e.setColor(Colors.WHITE);

				drawZone(ox, oy, t, drawer);
			}
		}

		if (b == null && global) // empty tile with grid
		{
			// The grid frame needs the setting on and a level of detail that allows it:
			// alwaysTrue, level of detail switched off, or scale at least 0.
			if (Settings.gridInBuildMode && (lod.alwaysTrue || !Settings.lod || lod.scale >= 0))
			{
				drawer.draw(Resources.IMAGE_WORLD, 0f, 0f, Resources.FRAME_TOOLMARK + 16 + 6);
			}
			if (marker != null)
			{
				drawMarkerOverlay(ox, oy, t, drawer);
				drawer.engine.setColor(Colors.WHITE);
			}
		}

		// Drawing happens only at the pivot, so each building is drawn once, and its width by
		// height footprint is visited row by row from height-1 down to 0.
		if (b != null && b.isPivot(ox, oy, drawer.rotation))
		{ // building pivot tile
			if (marker != null && marker.markBuilding(t))
			{ // this building is special (e.g. used for calculation)
				if (b.draft.drawGround)
				{ // draw all tiles of the building
					// The pivot is converted to rotated coordinates so the footprint offsets x and
					// y can be added there and then mapped back to original tile coordinates.
					int ix = city.originalToRotatedX(ox, oy);
					int iy = city.originalToRotatedY(ox, oy);
					// Here marker is already known to be non-null, so only ignoreBuilding decides
					// whether the footprint is painted.
					if (marker == null || !marker.ignoreBuilding(t))
						for (int y = b.draft.height - 1; y >= 0; --y)
							for (int x = 0; x < b.draft.width; ++x)
							{
								drawer.setShiftToTile(x, y);
								if (drawer.isTileVisible())
								{
									int tx = city.rotatedToOriginalX(x + ix, y + iy);
									int ty = city.rotatedToOriginalY(x + ix, y + iy);
									Tile nt = city.getTile(tx, ty);

									e.setColor(colorBuf);
									drawGround(ox, oy, nt, drawer);
									e.setColor(b.isEmpty ? Colors.DARK_GREY : Colors.GRAY);
									drawZone(tx, ty, nt, drawer);
									e.setColor(Colors.WHITE);

									drawOnTop(tx, ty, nt, drawer);
								}
							}
					drawer.resetShift();
				}
				else drawBuildingWaterGroundBorders(ox, oy, b.draft, drawer);

				// The building is tinted between red and the marker's color according to the
				// marker's intensity for this tile.
				e.setColor(getIntensityColor(marker.getBuildingIntensity(t)));
				drawBuilding(ox, oy, t, drawer);
				e.setColor(Colors.WHITE);
			}
			else
			{ // default drawing for the building
				int ix = city.originalToRotatedX(ox, oy);
				int iy = city.originalToRotatedY(ox, oy);
				if (b.draft.drawGround)
				{ // draw all tiles of the building
					if (marker == null || !marker.ignoreBuilding(t))
						for (int y = b.draft.height - 1; y >= 0; --y)
							for (int x = 0; x < b.draft.width; ++x)
							{
								drawer.setShiftToTile(x, y);
								if (drawer.isTileVisible())
								{
									int tx = city.rotatedToOriginalX(x + ix, y + iy);
									int ty = city.rotatedToOriginalY(x + ix, y + iy);
									Tile nt = city.getTile(tx, ty);

									e.setColor(colorBuf);
									drawGround(ox, oy, nt, drawer);
								}
							}
					e.setColor(Colors.WHITE);
					drawer.resetShift();
				}
				else drawBuildingWaterGroundBorders(ox, oy, b.draft, drawer);

				// Both loops tint the zone per footprint tile, but only this one adds the marker
				// overlay on each tile.
				if (marker != null && marker.ignoreBuilding(t))
				{
					for (int y = b.draft.height - 1; y >= 0; --y)
						for (int x = 0; x < b.draft.width; ++x)
						{
							drawer.setShiftToTile(x, y);
							if (drawer.isTileVisible())
							{
								// Gray marks an occupied building that is not destroyed, and dark
								// grey marks an empty or destroyed one.
								e.setColor(!b.isEmpty && !b.isDestroyed() ? Colors.GRAY : Colors.DARK_GREY);
								int tx = city.rotatedToOriginalX(x + ix, y + iy);
								int ty = city.rotatedToOriginalY(x + ix, y + iy);
								Tile nt = city.getTile(tx, ty);
								drawZone(tx, ty, nt, drawer);
								e.setColor(Colors.WHITE);
								drawMarkerOverlay(tx, ty, nt, drawer);
								drawOnTop(tx, ty, nt, drawer);
							}
						}
				}
				else
				{
					for (int y = b.draft.height - 1; y >= 0; --y)
						for (int x = 0; x < b.draft.width; ++x)
						{
							drawer.setShiftToTile(x, y);
							if (drawer.isTileVisible())
							{
								e.setColor(!b.isEmpty && !b.isDestroyed() ? Colors.GRAY : Colors.DARK_GREY);
								int tx = city.rotatedToOriginalX(x + ix, y + iy);
								int ty = city.rotatedToOriginalY(x + ix, y + iy);
								Tile nt = city.getTile(tx, ty);
								drawZone(tx, ty, nt, drawer);
								e.setColor(Colors.WHITE);
								drawOnTop(tx, ty, nt, drawer);
							}
						}
				}
				e.setColor(Colors.WHITE);
				drawer.resetShift();

				// Locked buildings are always drawn opaque; unlocked ones are drawn only when the
				// transparency setting and level of detail allow, and otherwise not at all.
				if (b.isLocked())
				{
					drawBuilding(ox, oy, t, drawer);
				}
				else
				{
					if (Settings.transparencyInBuildMode && (lod.alwaysTrue || !Settings.lod || lod.scale >= 0))
					{
						// buildings further down the screen are drawn more transparent
						float y = (drawer.y + drawer.shiftY * drawer.iso.absScaleY) / drawer.engine.calculatedHeight;
						// y is the tile's fraction of screen height. For y=0.2, plus=1.4 clamps to
						// 1 and a=round(255*0.8)=204. For y=0.5, plus=0.5 and
						// a=round(255*0.2375)=61. For y of 2/3 or more, plus=0 and a=51.
						float plus = (float) Math.max(2 - y * 3, 0);
						if (plus > 1)
							plus = 1;
						int a = Math.round(255 * (plus * plus * plus * plus * 0.6f + 0.2f));
						e.setTransparency(a);
						drawBuilding(ox, oy, t, drawer);
						e.setTransparency(255);
					}
				}
			}
		}
		else if (global)
		{
			drawOnTop(ox, oy, t, drawer);
		}

		// Overlays follow a fixed order: rail layer 0, wire, road layer 1, tree, rail layer 1.
		// Both layer-1 items are drawn at transparency 150.
		if (t.rail[0] != null)
		{
			drawRail(t, drawer, 0);
		}

		if (t.wire != null)
		{
			drawWire(t, drawer);
		}

		if (r1 != null)
		{
			e.setTransparency(150);
			drawRoad(ox, oy, t, drawer, 1);
			e.setTransparency(255);
		}

		if (t.tree != null)
		{
			drawTree(ox, oy, t, drawer);
		}

		if (t.rail[1] != null)
		{
			e.setTransparency(150);
			drawRail(t, drawer, 1);
			e.setTransparency(255);
		}
	}


	/**
	 * Blends red with the marker's color by intensity, so it needs a non-null marker.
	 */
	private Color getIntensityColor(float intensity)
	{
		return Colors.interpolateLight(intensity, Colors.RED, marker.getColor());
	}

	/**
	 * Mixes base with the intensity color, weighted by alpha.
	 */
	private Color getIntensityColor(float intensity, float alpha, Color base)
	{
		return Colors.interpolateLight(alpha, base, getIntensityColor(intensity));
	}

	@Override
	public void drawGround(int x, int y, Tile t, Drawer drawer)
	{
		super.drawGround(x, y, t, drawer);
	}

	@Override
	public void drawZone(int x, int y, Tile t, Drawer g)
	{
		Building b = t.building;
		Engine e = g.engine;

		// Falls back to normal zone drawing when there is no marker, when the marker uses no
		// overlay for the tile, or when the tile's building is ignored by the marker.
		if (marker == null || !marker.useOverlay(t) || b != null && marker.ignoreBuilding(t))
		{
			super.drawZone(x, y, t, g);
			return;
		}
		float a = marker.overlayTempAlpha(t, x, y);
		float v = marker.getTempIntensity(t, x, y);
		e.setColor(getIntensityColor(v, a, Colors.GRAY));
		// This overlay frame replaces the zone image and is tinted from gray toward the intensity
		// color by the marker's alpha.
		g.draw(Resources.IMAGE_WORLD, 0f, 0f, Resources.FRAME_TOOLMARK + 16 + 8);
		e.setColor(Colors.WHITE);
	}

	protected void drawMarkerOverlay(int x, int y, Tile t, Drawer g)
	{
		// Both callers reach this only with a non-null marker, so marker is not checked here.
		if (!marker.useOverlay(t))
		{
			return;
		}
		float a = marker.overlayTempAlpha(t, x, y);
		float v = marker.getTempIntensity(t, x, y);
		Engine e = g.engine;
		e.setColor(getIntensityColor(v, a, Colors.WHITE));
		// The overlay starts from white and is drawn at half transparency over whatever is already
		// on the tile.
		e.setTransparency(128);
		g.draw(Resources.IMAGE_WORLD, 0f, 0f, Resources.FRAME_TOOLMARK + 16 + 8);
		e.setTransparency(255);
	}

	/**
	 * Subclass hook, empty by default, called for each visible footprint tile after its zone and
	 * for visible tiles without a building pivot.
	 */
	public void drawOnTop(int x, int y, Tile t, Drawer drawer) {}

	@Override
	public void drawTree(int x, int y, Tile t, Drawer drawer)
	{
		// Trees are drawn at transparency 50 out of 255 and then the engine is reset to opaque.
		drawer.engine.setTransparency(50);
		super.drawTree(x, y, t, drawer);
		drawer.engine.setTransparency(255);
	}

	@Override
	public void drawRoad(int x, int y, Tile t, Drawer drawer, int layer)
	{
		// Callers pass a layer whose road exists. Traffic is drawn between the road and its
		// foreground.
		Road r = t.getRoad(layer);
		r.draw(drawer, t.ground.isWater());
		traffic.drawRoad(x, y, r, drawer);
		r.drawForeground(drawer);
	}

	@Override
	public final void getMiniatureColor(int[] dst, Tile t, int x, int y)
	{
		// Final, so every build tool's miniature comes from the shared coloring object and its
		// marker.
		coloring.getMiniatureColor(dst, t, x, y);
	}

	public abstract int getIcon();

	public final void setMarker(BuildToolMarker mark)
	{
		// Both fields must be set together, or the map and the miniature would show different
		// markers.
		this.marker = mark;
		coloring.marker = mark;
	}

	/**
	 * @return the city's {@link Budget} component
	 */
	protected final Budget getBudget()
	{
		// The components array is indexed by type constant, and the budget slot is cast to Budget.
		return (Budget) city.components[CityComponent.TYPE_BUDGET];
	}

	public final BuildToolMarker getMarker()
	{
		return marker;
	}

	@Override
	public void update()
	{
		super.update();

		// A positive value is the uptime in ms when the motion began. At v=0 the shift gains
		// 0.5*absScaleY, at v=50 cos is 0 and nothing is added, and at v=100 it loses
		// 0.5*absScaleY. Each call adds to the current shift, and movement resets to 0 once 100 ms
		// pass.
		if (movement > 0)
		{
			int v = (int) (SystemClock.uptimeMillis() - movement);
			if (v > 100)
			{
				movement = 0;
				v = 100;
			}
			IsoConverter iso = city.iso;
			float y = v / 100f * 3.1415927f;
			float z = (float) (iso.absShiftY + Math.cos(y) * 0.5f * iso.absScaleY);
			iso.setAbsShift(iso.absShiftX, z);
		}
	}

	/**
	 * Zero means no animation; a positive value is a SystemClock.uptimeMillis timestamp.
	 */
	protected long movement;
}
