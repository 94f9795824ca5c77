/*
 * Renders a city one tile at a time and supplies the default status icons, pollution tint, sound
 * and miniature-map coloring for the map's default tool. bind caches the city's modifier, traffic,
 * influence, sound and level-of-detail objects, so it must run before any drawing method. draw
 * then layers a tile: pollution-tinted ground, the zone overlay and ships on plain tiles, the
 * lower road, rail and wire, the building, the tree, the upper road and rail, and finally flying
 * objects. A multi-tile building is drawn only from its pivot tile, and only when its screen
 * bounds overlap the viewport. The single colorBuf is overwritten by every tint calculation, so
 * each caller sets it on the engine right after computing it.
 */
package info.zenromex.theotown.theotownmod.tools;

import info.zenromex.theotown.theotownmod.components.DefaultSoundManager;
import info.zenromex.theotown.theotownmod.components.DefaultTraffic;
import info.zenromex.theotown.theotownmod.components.soundsource.AbstractTileSoundSource;
import info.zenromex.theotown.theotownmod.components.traffic.CarTrafficHandler;
import info.zenromex.theotown.theotownmod.components.traffic.FlyingTrafficHandler;
import info.zenromex.theotown.theotownmod.components.traffic.TrainTrafficHandler;
import info.zenromex.theotown.theotownmod.draft.AnimationDraft;
import info.zenromex.theotown.theotownmod.draft.AnimationSpot;
import info.zenromex.theotown.theotownmod.draft.BuildingDraft;
import info.zenromex.theotown.theotownmod.draft.BuildingType;
import info.zenromex.theotown.theotownmod.draft.CraneDraft;
import info.zenromex.theotown.theotownmod.draft.SiteDraft;
import info.zenromex.theotown.theotownmod.draft.SmokeDraft;
import info.zenromex.theotown.theotownmod.draft.SmokeSpot;
import info.zenromex.theotown.theotownmod.draft.UpgradeDraft;
import info.zenromex.theotown.theotownmod.draft.ZoneDraft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.Direction;
import info.zenromex.theotown.theotownmod.map.Drawer;
import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.Zone;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.map.components.Influence;
import info.zenromex.theotown.theotownmod.map.components.InfluenceType;
import info.zenromex.theotown.theotownmod.map.components.LODController;
import info.zenromex.theotown.theotownmod.map.components.Signs;
import info.zenromex.theotown.theotownmod.map.components.Tool;
import info.zenromex.theotown.theotownmod.map.miniatureview.DefaultMiniatureViewColoring;
import info.zenromex.theotown.theotownmod.map.miniatureview.MiniatureViewColoring;
import info.zenromex.theotown.theotownmod.map.modifier.CityModifier;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.map.objects.Ground;
import info.zenromex.theotown.theotownmod.map.objects.Rail;
import info.zenromex.theotown.theotownmod.map.objects.Road;
import info.zenromex.theotown.theotownmod.map.objects.Ship;
import info.zenromex.theotown.theotownmod.map.objects.Wire;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.resources.Settings;
import info.zenromex.theotown.theotownmod.resources.SoundType;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Color;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;

import java.util.ArrayList;
import java.util.List;

/**
 * A tool whose update and onClick do nothing; all of its behavior is in the drawing, sound and
 * miniature-color hooks.
 */
public class DefaultTool extends Tool {
	/**
	 * Influence, traffic and modifier stay null until bind assigns them.
	 */
	protected Influence influence;
	protected DefaultTraffic traffic;
	protected CityModifier modifier;
	protected MiniatureViewColoring coloring = new DefaultMiniatureViewColoring();
	/**
	 * Looked up once per instance from the draft registry; drawWaterGroundBorders only ever uses
	 * its frame 0.
	 */
	protected AnimationDraft groundBorders = (AnimationDraft) Drafts.ALL.get("$groundborder");

	protected LODController lod;
	protected DefaultSoundManager soundManager;

	@Override
	public String getName() {
		return "Default";
	}

	@Override
	public void bind(City city) {
		super.bind(city);
		modifier = new CityModifier(city);
		traffic = (DefaultTraffic) city.components[7];
		influence = (Influence) city.components[CityComponent.TYPE_INFLUENCE];
		soundManager = (DefaultSoundManager) city.components[15];
		lod = city.lod;
	}

	@Override
	public void update() {

	}

	@Override
	public void onClick(int tileX, int tileY, Tile tile, float localX, float localY, int rotation, int clicks) {

	}

	@Override
	public void draw(final int x, final int y, Tile tile, Drawer drawer) {
		Building building = tile.building;
		Road road = tile.getRoad(0);
		Road road2 = tile.getRoad(1);
		Engine engine = drawer.engine;

		boolean drawTile = drawer.isTileVisible();
		// Only the building's pivot tile sets drawOnce, so a building covering several tiles is
		// drawn once rather than once per tile.
		boolean drawOnce = building != null && building.isPivot(x, y, drawer.rotation);

		boolean onScreen = false;
		if (drawOnce) {
			float scaleX = drawer.scaleX;
			float scaleY = drawer.scaleY;

			// Screen-space bounding box of the building. With width 2, height 2 and buildHeight 3,
			// the top lies (3 + 2 * 2 << 4) / 2 = 112 / 2 = 56 units above the shift, the right
			// edge 64 units right and the bottom 16 units down, each scaled by the zoom.
			float minimal_X = drawer.x + drawer.shiftX * scaleX;
			float minimal_Y = drawer.y + (drawer.shiftY - (building.draft.buildHeight + building.draft.height * 2 << 4) / 2) * scaleY;
			float maximal_X = drawer.x + (drawer.shiftX + (building.draft.width + building.draft.height) * 32 / 2) * scaleX;
			float maximal_Y = drawer.y + (drawer.shiftY + (building.draft.width << 4) / 2) * scaleY;
			int width = drawer.engine.calculatedWidth;
			int height = drawer.engine.calculatedHeight;

			// A box overlap test; a building whose box misses the viewport skips its whole branch
			// below.
			onScreen = maximal_X >= 0 && maximal_Y >= 0 && minimal_X < width && minimal_Y < height;
		}

		if (building == null) {
			if (road == null) {
				if (drawTile) {
					// Ground is tinted by local pollution and the color is reset to white so that
					// later layers draw untinted.
					calculatePollutionColor(x, y);
					engine.setColor(colorBuf);
					drawGround(x, y, tile, drawer);
					engine.setColor(Colors.WHITE);
					if (tile.zone != null) {
						// The zone fill is drawn at 64 of 255 opacity; drawZone itself restores
						// full opacity before its border frames.
						engine.setTransparency(64);
						drawZone(x, y, tile, drawer);
						engine.setTransparency(255);
					}

					Ship ship = tile.ship;
					if (ship != null) {
						traffic.shipHandler.draw(x, y, ship, drawer);
					}
				}
			} else {
				// A road tile draws no ground of its own, only the road and then the water-edge
				// frame on top of it.
				engine.setColor(Colors.WHITE);

				drawRoad(x, y, tile, drawer, 0);
				drawWaterGroundBorders(tile, drawer);
			}

			// Lower-level rails and wires are drawn here only for tiles without a building.
			if (tile.rail[0] != null) {
				drawRail(tile, drawer, 0);
			}

			if (tile.wire != null) {
				drawWire(tile, drawer);
			}
		} else if (onScreen) {
			BuildingDraft draft = building.draft;

			if (draft.drawGround) {
				int rotatedStartX = city.originalToRotatedX(x, y);
				int rotatedStartY = city.originalToRotatedY(x, y);

				// Every footprint loop in this method walks dy from height - 1 down to 0 and dx
				// upward, mapping rotated offsets from the pivot back to original coordinates.
				for (int dy = building.draft.height - 1; dy >= 0; --dy) {
					for (int dx = 0; dx < building.draft.width; ++dx) {
						drawer.setShiftToTile(dx, dy);

						if (drawer.isTileVisible()) {
							int x2 = city.rotatedToOriginalX(dx + rotatedStartX, dy + rotatedStartY);
							int y2 = city.rotatedToOriginalY(dx + rotatedStartX, dy + rotatedStartY);

							Tile t = city.getTile(x2, y2);
							calculatePollutionColor(x2, y2);
							engine.setColor(colorBuf);
							// The tint is computed at each footprint tile (x2, y2), while x and y
							// passed on are the pivot's.
							drawGround(x, y, t, drawer);
							engine.setColor(Colors.WHITE);
						}
					}
				}
				drawer.resetShift();
			} else {
				// Without its own ground, only the footprint's edge tiles get water or border
				// frames.
				drawBuildingWaterGroundBorders(x, y, draft, drawer);
			}

			// A station is drawn in layers: the building with its animation spots blanked, the
			// trains on its rails, then a second pass whose frame table is a new all-zero int[4]
			// and whose spots are restored. Both draft fields are put back straight after each
			// call, so other buildings that share the draft see the originals.
			if (draft.buildingType == BuildingType.RAILWAY_STATION) {
				List<AnimationSpot> animationSpots = draft.animationSpots;
				draft.animationSpots = new ArrayList<>();
				drawBuilding(x, y, tile, drawer);
				draft.animationSpots = animationSpots;
				if (lod.drawTrains()) {
					int rotatedStartX = city.originalToRotatedX(x, y);
					int rotatedStartY = city.originalToRotatedY(x, y);

					for (int dy = building.draft.height - 1; dy >= 0; --dy) {
						for (int dx = 0; dx < building.draft.width; ++dx) {
							drawer.setShiftToTile(dx, dy);

							if (drawer.isTileVisible()) {
								int x2 = city.rotatedToOriginalX(dx + rotatedStartX, dy + rotatedStartY);
								int y2 = city.rotatedToOriginalY(dx + rotatedStartX, dy + rotatedStartY);
								Tile t = city.getTile(x2, y2);
								if (t.rail[0] != null) {
									TrainTrafficHandler.draw(t, 0, drawer);
								}
								if (t.rail[1] != null) {
									TrainTrafficHandler.draw(t, 1, drawer);
								}
							}
						}
					}
					drawer.resetShift();
				}
				// The second pass is skipped while the station is still under construction.
				if (!building.inConstruction()) {
					int[] frames = draft.frames;
					draft.frames = new int[4];
					drawBuilding(x, y, tile, drawer);
					draft.frames = frames;
				}
			} else {
				drawBuilding(x, y, tile, drawer);
			}
		}

		if (tile.tree != null) {
			// The tree is tinted with whatever colorBuf holds from the most recent pollution
			// calculation.
			engine.setColor(colorBuf);
			drawTree(x, y, tile, drawer);
			engine.setColor(Colors.WHITE);
		}

		// The upper road and rail level (index 1) are drawn after the building and tree on every
		// tile, so they cover both.
		if (road2 != null) {
			drawRoad(x, y, tile, drawer, 1);
		}

		if (tile.rail[1] != null) {
			drawRail(tile, drawer, 1);
		}

		// At the pivot, flying objects are drawn over every footprint tile, each shifted to its
		// own tile; other tiles draw only their own.
		if (drawOnce) {
			// flying objects above each tile of the building

			int rotatedStartX = city.originalToRotatedX(x, y);
			int rotatedStartY = city.originalToRotatedY(x, y);

			for (int dy = building.draft.height - 1; dy >= 0; --dy) {
				for (int dx = 0; dx < building.draft.width; ++dx) {
					int rotatedX = dx + rotatedStartX;
					int rotatedY = dy + rotatedStartY;
					int originalX = city.rotatedToOriginalX(rotatedX, rotatedY);
					int originalY = city.rotatedToOriginalY(rotatedX, rotatedY);

					Tile t = city.getTile(originalX, originalY);
					if (t.flyingObject != null) {
						drawer.setShiftToTile(dx, dy);
						FlyingTrafficHandler.draw(t, drawer);
					}
				}
			}

			drawer.resetShift();
		} else if (tile.flyingObject != null) {
			FlyingTrafficHandler.draw(tile, drawer);
		}
	}

	public static void drawWire(Tile tile, Drawer drawer) {
		Wire wire = tile.wire;
		// The direction mask is the wire frame OR its connection bits, rotated for the view;
		// non-punch wires use the frame set 16 entries further on.
		int dir = Direction.rotateCW(wire.frame | wire.connectionDir, drawer.rotation);
		drawer.draw(Resources.IMAGE_WORLD, 0, 0, wire.draft.frames[dir + (wire.isPunch ? 0 : 16)]);
		if (wire.connectionDir != 0) {
			// The overlay is indexed by the direction's index, not by the mask itself.
			dir = Direction.toIndex(Direction.rotateCW(wire.connectionDir, drawer.rotation));
			drawer.draw(Resources.IMAGE_WORLD, 0, 0, Wire.connectionOverlayDraft.frames[dir]);
		}
	}

	/**
	 * Draws either a finished building (frame, decorations, animations, upgrades, smoke, fire,
	 * status icon) or a construction site that rises with build progress.
	 */
	public void drawBuilding(int x, int y, Tile tile, Drawer drawer) {
		if (tile.building != null) {
			Building building = tile.building;
			if (building.built) {
				int time = drawer.time + building.ownTimeShift;
				// Negative times are lifted by whole 200-tick periods, for example -450 + 3 * 200
				// = 150, so the animation phase stays the same.
				if (time < 0) {
					time += (1 + (-time) / 200) * 200;
				}
				float timeA = time / 200f;

				if (building.draft.animation) {
					// Animated drafts pick a frame from elapsed periods: time 1100 gives 5.5,
					// which rounds to 6, and with 4 frames that is frame 2.
					building.frame = Math.round(timeA) % building.draft.frames.length;
				}

				if (building.isEmpty) {
					// Empty buildings are drawn gray until the color is reset to white after the
					// smoke step.
					drawer.engine.setColor(Colors.GRAY);
				}

				int b = building.frame;

				// A negative frame draws no main image, while the decorations and animations below
				// still draw.
				if (b >= 0) {
					int frame = b;
					if (building.draft.rotationAware) {
						if (building.draft.frameAlignment) {
							// With frame alignment, the low four bits are rotated as a direction
							// mask and the upper bits are kept.
							frame = (frame & ~0xf) | Direction.rotateCW(frame & 0xf, drawer.rotation);
						} else {
							// Otherwise frames come in groups of four views: frame 6 at rotation 1
							// gives b = (6 + 3) % 4 = 1 and frame 4 + 1 = 5.
							b += 4 - drawer.rotation;
							b %= 4;
							frame = building.frame / 4 * 4 + b;
						}
					}
					drawer.draw(Resources.IMAGE_WORLD, 0, 0, building.draft.frames[frame]);
				}
				if (building.decoFrame >= 0) {
					drawer.draw(Resources.IMAGE_WORLD, 0, 0, building.draft.decoFrames[building.decoFrame]);
				}

				if (building.draft.animationSpots != null) {
					// Without per-frame index lists every spot animates; with them, the list is
					// chosen by the unrotated building.frame.
					if (building.draft.animationSpotIndices == null) {
						for (int i = 0; i < building.draft.animationSpots.size(); ++i) {
							// An empty building passes time 0, which freezes its animations.
							building.drawAnimation(drawer, building.draft.animationSpots.get(i), building.isEmpty ? 0 : timeA);
						}
					} else {
						int[] indices = building.draft.animationSpotIndices[building.frame];
						for (int i = 0; i < indices.length; ++i) {
							building.drawAnimation(drawer, building.draft.animationSpots.get(indices[i]), building.isEmpty ? 0 : timeA);
						}
					}
				}

				if (building.draft.hasUpgrades()) {
					// Two passes draw every upgrade's first frame before any upgrade's second
					// frame, so the second frames always lie on top.
					for (int l = 0; l < 2; l++) {
						for (int i = 0; i < building.upgrades.size(); ++i) {
							UpgradeDraft upgrade = building.upgrades.get(i);
							if (upgrade.frames.length > l) {
								drawer.draw(Resources.IMAGE_WORLD, 0, 0, upgrade.frames[l]);
							}
							if (upgrade.animationSpots != null) {
								for (int j = 0; j < upgrade.animationSpots.size(); ++j) {
									building.drawAnimation(drawer, upgrade.animationSpots.get(j), building.isEmpty ? 0 : timeA);
								}
							}
						}
					}
				}

				// Smoke requires a working, non-empty building and the smoke setting, and uses the
				// same level-of-detail test as cars in drawRoad.
				if (building.isWorking() && building.draft.smokeSpots != null && !building.isEmpty
						&& Settings.drawSmoke
						&& (drawer.lod.alwaysTrue || !Settings.lod || drawer.lod.scale >= -1)
						&& !drawer.lod.noBackground) {
					for (int i = 0; i < building.draft.smokeSpots.size(); ++i) {
						SmokeSpot spot = building.draft.smokeSpots.get(i);
						Building.drawSmoke(drawer, spot, time, spot.draft.scale);
					}
				}

				drawer.engine.setColor(Colors.WHITE);

				if (building.burning) {
					// The fire and smoke drafts are loaded into the static fields the first time
					// any burning building is drawn.
					if (Building.fire == null) {
						Building.fire = (AnimationDraft) Drafts.ALL.get("$animationfire04");
						Building.smoke = (SmokeDraft) Drafts.ALL.get("$qualm01");
					}

					Engine engine = drawer.engine;
					SmokeSpot spot = new SmokeSpot(Building.smoke, 0, 0);
					AnimationSpot a = new AnimationSpot(Building.fire, 0, 0, 0, 0);

					// Flames follow the front edge: with width 3 and height 2, dt runs from 0 to 3
					// over tiles (0,0), (1,0), (2,0) and (2,1), and tile (2,1) sits at X = 64 and
					// Y = 12.
					for (int dt = 0; dt < building.draft.width + building.draft.height - 1; ++dt) {
						int dx, dy;
						if (dt < building.draft.width) {
							dx = dt;
							dy = 0;
						} else {
							dx = building.draft.width - 1;
							dy = dt - building.draft.width + 1;
						}
						int X = 32 * (dx + dy) / 2 + 16;
						int Y = 16 * (dx - dy) / 2 + 4;
						spot.x = X;
						spot.y = Y - 16;
						Building.drawSmoke(drawer, spot, time / 2, 4);
						a.x = X;
						a.y = Y - 10;
						// Fire is blended additively, and the Y * 97 + X * 5 term gives each flame
						// its own phase; smoke runs at half speed.
						engine.setAdditive(255);
						building.drawAnimation(drawer, a, Y * 97 + (X * 5 + timeA));
						engine.setAdditive(0);
					}
				}

				// Status icons are chosen in order: missing road, then power, water, overload and
				// unhappiness. A crime icon replaces any of them, even on an empty building.
				int zoneFrame = -1;
				if (!building.isEmpty) {
					if (!building.hasNeededRoad()) {
						zoneFrame = Resources.FRAME_ZONE_NO_ROAD;
					} else if (!building.hasPower) {
						zoneFrame = Resources.FRAME_ZONE_NO_ENERGY;
					} else if (!building.hasWater) {
						zoneFrame = Resources.FRAME_ZONE_NO_WATER;
					} else if (building.overloaded) {
						zoneFrame = Resources.FRAME_ZONE_OVERLOADED;
					} else if (building.attributeContainer != null && building.attributeContainer.isUnhappy()) {
						zoneFrame = Resources.FRAME_ZONE_UNHAPPY;
					}
				}
				if (building.crime != null) {
					zoneFrame = building.crime.icon;
				}
				if (zoneFrame >= 0) {
					// The icon is centered: for a 2 by 2 draft the width is 128, giving an x of
					// 32, and it sits max(buildHeight, 1) * 8 units above the base.
					int width = (building.draft.width + building.draft.height) << 5;
					drawer.draw(Resources.IMAGE_WORLD, width / 4, Math.max(building.draft.buildHeight, 1) * -16 / 2,
							zoneFrame);
				}
			} else {
				// Counted up from the construction frame: residential adds 0, commercial 1,
				// industrial 2 and other 3, while any other zone value adds nothing.
				int frame = Resources.FRAME_CONSTRUCTION_TILE;
				Engine engine = drawer.engine;
				// cases fall through, each one adds one frame step
				switch (building.draft.zone) {
				case OTHER:
					++frame;
				case INDUSTRIAL:
					++frame;
				case COMMCERCIAL:
					++frame;
				case RESIDENTIAL:
					break;
				}

				for (int dy = building.draft.height - 1; dy >= 0; --dy) {
					for (int dx = 0; dx < building.draft.width; ++dx) {
						int shiftX = 32 * (dx + dy) / 2;
						int shiftY = (16 * (dx - dy)) / 2;
						drawer.draw(Resources.IMAGE_WORLD, shiftX, shiftY, frame);
					}
				}

				// The site draft and its six-frame group both come from ownTimeShift and buildDay,
				// so each site keeps a stable look.
				SiteDraft site = Drafts.SITES.get(building.ownTimeShift % Drafts.SITES.size());
				long ds = Math.abs(building.buildDay);
				int siteFrameOffset = (int) ((building.ownTimeShift + Math.abs(ds)) % (site.frames.length / 6L)) * 6;
				// The max with 1 keeps a zero build time from dividing by zero.
				float buildingProcent = (float) ((drawer.day - building.buildDay) / Math.max(building.draft.buildTime, 1));
				// Height rises linearly to full at 75% progress and then drops back: 0.375 gives
				// 0.5, and 0.875 gives 0.5 as well.
				float buildingHeightFactor = buildingProcent < 0.75f ? buildingProcent / 0.75f : 1f - (buildingProcent - 0.75f) / 0.25f;

				CraneDraft crane = Drafts.CRANES.get((int) ((ds + building.ownTimeShift * 3) % Drafts.CRANES.size()));
				int craneOffset = (int) ((ds * 3 + building.ownTimeShift) % (crane.frames.length) / 4) * 4;
				float cranes = (3 + building.draft.buildHeight * buildingHeightFactor);
				// Alternates between 0 and 1 every few days, switching between two crane frames.
				int cranesBuildingHeight = (int) (((drawer.day * 37L) + building.ownTimeShift) / 5 % 2L);
				// Only buildings wider than one tile get cranes, and only before 75% progress; the
				// segments stack 8 units apart.
				if (building.draft.width > 1 && buildingProcent < 0.75f) {
					for (int i = 0; i < cranes; ++i) {
						drawer.draw(Resources.IMAGE_WORLD, 16, -8 - (i << 3), crane.frames[craneOffset + cranesBuildingHeight]);
					}
				}
				// scaffolding behind the building
				for (int i = 0; i < building.draft.buildHeight * buildingHeightFactor; ++i) {
					// Back scaffolding lines the rear edges; localProcent adds 0 to 0.3 per
					// column, and procent, capped at 1, picks one of the frames 0 to 4 within the
					// site's group.
					for (int j = building.draft.height - 1; j > 0; j--) {
						int shiftX = 32 * j / 2;
						int shiftY = (16 * -j) / 2 - (i << 3);
						float localProcent = (int) ((((ds * j) + ((building.ownTimeShift * 0) * 3)) + 3) / 2 % 4) * 0.100f;
						float procent = Math.min((building.draft.buildHeight * buildingHeightFactor - i) + localProcent, 1f);
						drawer.draw(Resources.IMAGE_WORLD, shiftX, shiftY, site.frames[(int) (procent * 4f) + siteFrameOffset]);
					}

					for (int j = 1; j < building.draft.width - 1; j++) {
						int shiftX = 32 * (j + building.draft.height - 1) / 2;
						int shiftY = (16 * (j - (building.draft.height - 1))) / 2 - (i << 3);
						float localProcent = (int) (((building.ownTimeShift * j + (building.draft.height - 1) * ds) + 3) / 2 % 4) * 0.100f;
						float procent = Math.min((building.draft.buildHeight * buildingHeightFactor - i) + localProcent, 1f);
						drawer.draw(Resources.IMAGE_WORLD, shiftX, shiftY, site.frames[(int) (procent * 4f) + siteFrameOffset]);
					}
				}

				// Rotation-aware drafts pick their view as (frame + 4 - rotation) % 4 within each
				// group of four.
				int frame2 = building.frame;
				int f = (frame2 + 4 - drawer.rotation) % 4;
				if (building.draft.rotationAware) {
					frame2 = frame2 / 4 * 4 + f;
				}

				int transparency = engine.alpha;
				// The building fades in with progress, and the previous alpha is restored after it
				// is drawn.
				engine.setTransparency((int) (transparency * Math.min(buildingProcent, 1f)));
				// Early on the building is drawn lowered and clipped: buildHeight 4 at 10%
				// progress gives 8 * 4 * 0.7, truncated to 22, and from one third of progress on
				// the offset is 0.
				int l = (int) Math.max(0, (8 * building.draft.buildHeight * (1 - buildingProcent * 3f)));
				if (l > 0) {
					drawer.setClipRect(-512, 512, 512);
				}
				drawer.draw(Resources.IMAGE_WORLD, 0, l, building.draft.frames[frame2]);
				if (building.draft.animationSpots != null) {
					// Animation spots are shifted by the same amount and frozen at time 0; drafts
					// with per-frame spot lists draw none here.
					drawer.setShift(0, l);
					if (building.draft.animationSpotIndices == null) {
						for (int i = 0; i < building.draft.animationSpots.size(); ++i) {
							building.drawAnimation(drawer, building.draft.animationSpots.get(i), 0);
						}
					}
					drawer.resetShift();
				}
				if (l > 0) {
					drawer.engine.clipping = false;
				}

				engine.setTransparency(transparency);

				// scaffolding in front of the building
				for (int i = 0; i < building.draft.buildHeight * buildingHeightFactor; ++i) {
					// Front scaffolding covers the front edges after the building, so it overlaps
					// it.
					for (int j = building.draft.height - 1; j >= 0; --j) {
						int shiftX = 32 * (((building.draft.width - 1) + j)) / 2;
						int shiftY = (16 * ((building.draft.width - 1) - j)) / 2 - (i << 3);
						float localProcent = (int) (((ds * j + building.ownTimeShift * (building.draft.width - 1) + 3)) / 2 % 4) * 0.100f;
						float procent = Math.min((building.draft.buildHeight * buildingHeightFactor - i) + localProcent, 1f);
						drawer.draw(Resources.IMAGE_WORLD, shiftX, shiftY, site.frames[(int) (procent * 4f) + siteFrameOffset]);
					}

					for (int j = 0; j < building.draft.width; j++) {
						int shiftX = 32 * j / 2;
						int shiftY = (16 * j) / 2 - (i << 3);
						float localProcent = (int) (((building.ownTimeShift * j + 3L)) / 2 % 4) * 0.100f;
						float procent = Math.min((building.draft.buildHeight * buildingHeightFactor - i) + localProcent, 1f);
						drawer.draw(Resources.IMAGE_WORLD, shiftX, shiftY, site.frames[(int) (procent * 4f) + siteFrameOffset]);
					}
				}

				if (building.draft.width > 1 && buildingProcent < 0.75f) {
					// The crane top sits above the last segment and uses the frame two entries
					// past the segment frame.
					drawer.draw(Resources.IMAGE_WORLD, 16, -8 - (int) (8 * cranes), crane.frames[craneOffset + cranesBuildingHeight + 2]);
				}
			}
		}
	}

	public void drawZone(int x, int y, Tile tile, Drawer drawer) {
		int zoneFrame;
		Zone zone = tile.zone;
		// A tile zoned NONE under a building shows the building draft's zone instead.
		if (tile.building != null && zone == Zone.NONE) {
			zone = tile.building.draft.zone;
		}
		switch (zone) {
		case RESIDENTIAL:
			zoneFrame = Resources.FRAME_RESIDENTIAL_ZONE;
			break;
		case COMMCERCIAL:
			zoneFrame = Resources.FRAME_COMMERCIAL_ZONE;
			break;
		case INDUSTRIAL:
			zoneFrame = Resources.FRAME_INDUSTRIAL_ZONE;
			break;
		case RESIDENTIAL_LVL2:
			zoneFrame = Resources.FRAME_RESIDENTIAL_LVL2_ZONE;
			break;
		case COMMERCIAL_LVL2:
			zoneFrame = Resources.FRAME_COMMERCIAL_LVL2_ZONE;
			break;
		case INDUSTRIAL_LVL2:
			zoneFrame = Resources.FRAME_INDUSTRIAL_LVL2_ZONE;
			break;
		case INDUSTRIAL_HARBOR:
			zoneFrame = Resources.FRAME_HARBOR_ZONE;
			break;
		case INDUSTRIAL_FARM:
			zoneFrame = Resources.FRAME_FARM_ZONE;
			break;
		case MILITARY:
			zoneFrame = Resources.FRAME_MILITARY_ZONE;
			break;
		case DESTROYED:
			zoneFrame = Resources.FRAME_DESTROYED_ZONE;
			break;
		case OTHER:
		case DECORATION:
			zoneFrame = Resources.FRAME_OTHER_ZONE;
			break;
		default:
			zoneFrame = -1;
			break;
		}
		if (zoneFrame >= 0) {
			drawer.draw(Resources.IMAGE_WORLD, 0, 0, zoneFrame);
		}
		// Full opacity is restored here, so the border frames draw opaque even when the caller
		// dimmed the fill.
		drawer.engine.setTransparency(255);

		ZoneDraft draft = zone.getDraft();
		if (draft != null && draft.borderFrames != null) {
			int index = modifier.getZoneMask(x, y, zone);
			// A mask of 15 draws no border; any other mask is rotated for the view and selects the
			// border frame.
			if (index != 15) {
				index = Direction.rotateCW(index, drawer.rotation);
				drawer.draw(Resources.IMAGE_WORLD, 0, 0, draft.borderFrames[index]);
			}
		}
	}

	public void drawRoad(int x, int y, Tile tile, Drawer drawer, int index) {
		Road road = tile.getRoad(index);
		if (road != null) {
			road.draw(drawer, tile.ground.isWater());
			// Cars are drawn between the road and its foreground layer, so the foreground covers
			// them.
			if (Settings.drawCars && (lod.alwaysTrue || !Settings.lod || lod.scale >= -1) && !lod.noBackground) {
				traffic.drawRoad(x, y, road, drawer);
			}
			road.drawForeground(drawer);

			ZoneDraft zoneDraft = tile.zone == null ? null : tile.zone.getDraft();
			int[] frames = zoneDraft == null ? null : zoneDraft.roadBorderFrames;
			if (frames != null) {
				// Border frames are drawn only when the zone mask is nonzero, and they switch to
				// the 16 later frames when any car slot on this tile and road level is filled.
				int modified = modifier.getZoneMask(x, y, tile.zone);
				if (modified != 0) {
					CarTrafficHandler carHandler = traffic.getTrafficHandler(CarTrafficHandler.class);
					// four car slots per tile and road level
					int offset = ((carHandler.width * y + x) << 2) + road.level * carHandler.levelStride;
					int cars = 0;
					for (int i = 0; i < 4; ++i) {
						if (carHandler.carArray[offset + i] != null) {
							++cars;
						}
					}
					int frame = Direction.rotateCW(road.frame % 16, drawer.rotation) + (cars > 0 ? 16 : 0);
					drawer.draw(Resources.IMAGE_WORLD, 0, 0, frames[frame]);
				}
			}
		}
	}

	public final void drawWaterGroundBorders(Tile tile, Drawer drawer) {
		// Both border and water ground get the same border frame 0.
		if (tile.ground.isBorder() || tile.ground.isWater()) {
			drawer.draw(Resources.IMAGE_WORLD, 0, 0, groundBorders.frames[0]);
		}
	}

	public final void drawRail(Tile tile, Drawer drawer, int index) {
		Rail rail = tile.rail[index];

		// Rails on the ground have no pile frames.
		if (rail.pile && !rail.draft.onGround) {
			drawer.draw(Resources.IMAGE_WORLD, 0, 0, rail.draft.pileFrames[0]);
		}

		// The base frame's mask combines the rail frame with its connection bits, rotated for the
		// view.
		int dir = Direction.rotateCW(rail.frame | rail.connectionDir, drawer.rotation);
		drawer.draw(Resources.IMAGE_WORLD, 0, -rail.draft.pileHeight, rail.draft.frames[dir]);
		if (rail.connectionDir != 0) {
			dir = Direction.toIndex(Direction.rotateCW(rail.connectionDir, drawer.rotation));
			drawer.draw(Resources.IMAGE_WORLD, 0, 0, Rail.connectionOverlayDraft.frames[dir]);
		}

		// Trains are drawn between the base frame and the upper frame, so the upper frame at index
		// + 16 covers them.
		if (lod.drawTrains()) {
			TrainTrafficHandler.draw(tile, index, drawer);
		}

		rail = tile.rail[index];
		// The upper frame uses only the rail frame, without connection bits.
		dir = Direction.rotateCW(rail.frame, drawer.rotation);
		dir += 16;
		drawer.draw(Resources.IMAGE_WORLD, 0, -rail.draft.pileHeight, rail.draft.frames[dir]);
	}

	/**
	 * An overridable hook; draw sets the tint before the call and resets it afterwards.
	 */
	public void drawTree(int x, int y, Tile tile, Drawer drawer) {
		tile.tree.draw(drawer);
	}

	public void drawGround(int x, int y, Tile tile, Drawer drawer) {
		tile.ground.draw(drawer);
	}

	protected final void drawBuildingWaterGroundBorders(int x, int y, BuildingDraft draft, Drawer drawer) {
		int rotatedStartX = city.originalToRotatedX(x, y);
		int rotatedStartY = city.originalToRotatedY(x, y);
		// Visits the front edges: with width 3 and height 2, i = 0 to 3 gives (0,0), (2,1), (1,0)
		// and (2,0); even steps walk along dy = 0 and odd steps down the last column.
		for (int i = 0; i < draft.width + draft.height - 1; ++i) {
			int dx = i / 2;
			int dy = 0;
			if (i % 2 == 1) {
				dx = draft.width - 1;
				dy = draft.height - 1 - i / 2;
			}
			drawer.setShiftToTile(dx, dy);
			int rdx = dx + rotatedStartX;
			int rdy = dy + rotatedStartY;
			int x2 = city.rotatedToOriginalX(rdx, rdy);
			int y2 = city.rotatedToOriginalY(rdx, rdy);
			Tile t = city.getTile(x2, y2);
			drawWaterGroundBorders(t, drawer);
		}
		drawer.resetShift();
	}

	/**
	 * One shared buffer, overwritten by every calculatePollutionColor call.
	 */
	protected Color colorBuf = Colors.WHITE.copy();

	protected final void calculatePollutionColor(int x, int y) {
		int p = Math.round(influence.getInfluence(x, y, InfluenceType.POLLUTION.ordinal()) * 100);
		int r = Math.round(influence.getInfluence(x, y, InfluenceType.RADIOACTIVITY.ordinal()) * 100);
		// Pollution p and radioactivity r are scaled by 100; the first channel stays 255. For
		// example p = 50 and r = 0 give 247, 243 and 253 for the other three channels.
		int pr = ((p << 5) + (r << 3)) / 200;
		colorBuf.setTo(255, 255 - pr, 255 - p * 48 / 200, 255 - (p << 3) / 200);
	}

	@Override
	public final void drawEdge(int x, int y, Tile tile, Drawer drawer, int dif) {
		Ground ground = tile.ground;

		// Edges get the same pollution tint as the ground of their tile.
		calculatePollutionColor(x, y);
		Engine engine = drawer.engine;
		engine.setColor(colorBuf);
		ground.drawEdge(drawer, dif);
		engine.setColor(Colors.WHITE);
	}

	@Override
	public void drawAfter(Engine engine) {
		// Signs are drawn only at level-of-detail scale 0 or below and when the background is
		// drawn.
		if (lod.scale <= 0 && !lod.noBackground) {
			((Signs) city.components[18]).drawSigns(engine, false);
		}
	}

	protected final void playSound(int sound, final int x, final int y, final int w, final int h) {
		// The source reports a fixed tile rectangle from the captured arguments, and its isValid
		// returns true.
		soundManager.playOnce(sound, SoundType.GAME, new AbstractTileSoundSource(city) {
			@Override
			protected final boolean isValid() {
				return true;
			}

			@Override
			public final float getTileX() {
				return x;
			}

			@Override
			public final float getTileY() {
				return y;
			}

			@Override
			public final int getTileWidth() {
				return w;
			}

			@Override
			public final int getTileHeight() {
				return h;
			}
		});

	}

	@Override
	public void getMiniatureColor(int[] array, Tile tile, int x, int y) {
		// Delegates to the coloring object, which defaults to DefaultMiniatureViewColoring.
		coloring.getMiniatureColor(array, tile, x, y);
	}
}
