/*
 * Lets the player drag out a rectangle of one zone type from a selected tile, optionally laying a
 * road grid through it with a road every seventh tile and along the edge behind the start. In
 * selection mode, drawBefore rebuilds a price table for every rectangle from the selected tile to
 * each offset, and draw reads it to tint affordable tiles and mark road tiles. isValid sums the
 * cost of a concrete rectangle into the shared price field, which build then spends before marking
 * zones, laying roads and finally setting traffic lights. Auto roads follow a global setting,
 * toggled by a tool action, and apply only to RCI zones.
 */
package info.zenromex.theotown.theotownmod.tools;

import info.zenromex.theotown.theotownmod.draft.RoadDraft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.Drawer;
import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.Zone;
import info.zenromex.theotown.theotownmod.map.components.ToolAction;
import info.zenromex.theotown.theotownmod.map.modifier.RoadBuilder;
import info.zenromex.theotown.theotownmod.map.objects.Road;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.resources.Settings;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.stapel2d.util.IntList;
import info.zenromex.theotown.theotownmod.stapel2d.util.MathUtil;
import info.zenromex.theotown.theotownmod.util.DraftLocalizer;

public final class ZoneTool extends TwoModesTool {
	// Maximum extent of a zone selection in tiles
	private static final int ZONE_RADIUS = 14;

	private Zone zone;
	// Accumulated prices of the rectangles spanned from the selected tile
	private int[] prices = new int[(ZONE_RADIUS * 2 + 1) * (ZONE_RADIUS * 2 + 1)];
	/**
	 * Cost of the current selection, written by both isValid overloads and by draw and spent by
	 * build, so it holds whichever of these ran last.
	 */
	private int price;

	public ZoneTool(final Zone zone) {
		this.zone = zone;
		actions.add(new ToolAction() {
			@Override
			public int getIcon() {
				return Resources.ICON_AUTOROAD;
			}

			@Override
			public String getId() {
				return "cmdAutoRoadGrid";
			}

			@Override
			public boolean isPressed() {
				return Settings.autoRoadForZones;
			}

			@Override
			public void onClick() {
				Settings.autoRoadForZones = !Settings.autoRoadForZones;
				// Road costs depend on this setting, so the table is rebuilt at once.
				calculatePrices();
			}
		});

		// getRoadDraft returns null while auto roads are off, so the setting is forced on just for
		// this lookup and restored right after.
		boolean autoRoadForZones = Settings.autoRoadForZones;
		Settings.autoRoadForZones = true;
		RoadDraft roadDraft = getRoadDraft();
		Settings.autoRoadForZones = autoRoadForZones;
		// Checked only once, as if auto roads were on; visibility follows the current setting.
		if (roadDraft != null && roadDraft.trafficLights != null) {
			actions.add(new ToolAction() {
				@Override
				public int getIcon() {
					return Settings.autoTrafficLights ? Resources.ICON_TRAFFIC_LIGHTS_ON : Resources.ICON_TRAFFIC_LIGHTS_OFF;
				}

				@Override
				public String getId() {
					return "cmdTrafficLightsOff";
				}

				@Override
				public boolean isPressed() {
					return Settings.autoTrafficLights;
				}

				@Override
				public boolean isVisible() {
					return Settings.autoRoadForZones;
				}

				@Override
				public void onClick() {
					Settings.autoTrafficLights = !Settings.autoTrafficLights;
				}
			});
		}
	}

	/**
	 * Decides whether a tile gets an auto road: counting the selected tile as 1, every seventh
	 * column and every seventh row does. With selectedX 10, x 16 gives dx 7 and a road, while x 15
	 * gives 6 and none. Tiles outside the city or already zoned get none, and the result is false
	 * whenever auto roads are off.
	 */
	private boolean buildRoadAt(int x, int y) {
		boolean build = false;
		if (useAutoRoads()) {
			// Do not create roads outside the city or if there is a zone
			boolean isZone;
			if (city.isValid(x, y)) {
				Tile tile = city.getTile(x, y);
				isZone = tile.zone != Zone.NONE;
			} else {
				isZone = true;
			}


			if (!isZone) {
				int dx = Math.abs(x - selectedX) + 1;
				int dy = Math.abs(y - selectedY) + 1;
				if (dx % 7 == 0 || dy % 7 == 0) {
					build = true;
				}
			}
		}

		return build;
	}

	/**
	 * Fills prices as a two-dimensional prefix sum: each entry adds its two neighbours toward the
	 * selected tile, subtracts their shared diagonal and adds its own tile's cost, so it holds the
	 * total for the rectangle from the selected tile to that offset.
	 */
	private void calculatePrices() {
		if (mode == 1) {
			RoadDraft roadDraft = getRoadDraft();
			RoadBuilder roadBuilder = modifier.roadBuilder;
			roadBuilder.draft = roadDraft;

			for (int dy = -ZONE_RADIUS; dy <= ZONE_RADIUS; dy++) {
				for (int dx = -ZONE_RADIUS; dx <= ZONE_RADIUS; dx++) {
					// Runs each side outward from the selected tile: dx from -14 to 0 gives innerX
					// 0, -1, ... -14, and dx from 1 to 14 gives 1 to 14, so an entry's inner
					// neighbours are filled before it.
					int innerX = dx <= 0 ? -ZONE_RADIUS - dx : dx;
					int innerY = dy <= 0 ? -ZONE_RADIUS - dy : dy;

					int innerXIndex = innerX + ZONE_RADIUS;
					int innerYIndex = innerY + ZONE_RADIUS;

					int x = innerX + selectedX;
					int y = innerY + selectedY;

					if (city.isValid(x, y)) {
						// One step back toward the selected tile; zero on its own row or column,
						// where that term is skipped.
						int prevX = -MathUtil.signum(innerX);
						int prevY = -MathUtil.signum(innerY);

						int price = 0;
						if (prevX != 0) {
							price += prices[innerXIndex + prevX + innerYIndex * (ZONE_RADIUS * 2 + 1)];
						}
						if (prevY != 0) {
							price += prices[innerXIndex + (innerYIndex + prevY) * (ZONE_RADIUS * 2 + 1)];
						}
						if (prevX * prevY != 0) {
							price -= prices[innerXIndex + prevX + (innerYIndex + prevY) * (ZONE_RADIUS * 2 + 1)];
						}

						Tile tile = city.getTile(x, y);
						// A tile costs a road, or one zone unit if it is buildable and its zone
						// would change.
						if (buildRoadAt(x, y)) {
							roadBuilder.setLine(x, y, x, y);
							roadBuilder.setMaxLevel();

							if (roadBuilder.isBuildable()) {
								price += roadBuilder.price;
							}
						} else if (modifier.isBuildable(zone, x, y) && tile.zone != zone) {
							price += modifier.getPrice(zone, 1);
						}

						// Added once per row or column at offset 1; the prefix sum then carries
						// this cost into every wider rectangle.
						if (Math.abs(innerX) == 1 && useAutoRoads()) {
							// Border road on the other side of the selected tile
							roadBuilder.setLine(selectedX - innerX, y, selectedX - innerX, y);
							roadBuilder.setMaxLevel();

							if (roadBuilder.isBuildable()) {
								price += roadBuilder.price;
							}
						}
						if (Math.abs(innerY) == 1 && useAutoRoads()) {
							// Border road on the other side of the selected tile
							roadBuilder.setLine(x, selectedY - innerY, x, selectedY - innerY);
							roadBuilder.setMaxLevel();

							if (roadBuilder.isBuildable()) {
								price += roadBuilder.price;
							}
						}

						int index = innerYIndex * (ZONE_RADIUS * 2 + 1) + innerXIndex;
						prices[index] = price;
					}
				}
			}
		}
	}

	/**
	 * First road draft for the basic zones, second for level 2 and harbor zones; null when auto
	 * roads are off or for any other zone.
	 */
	private RoadDraft getRoadDraft() {
		RoadDraft roadDraft = null;
		if (useAutoRoads()) {
			switch (zone) {
				case RESIDENTIAL:
				case COMMCERCIAL:
				case INDUSTRIAL:
				case INDUSTRIAL_FARM:
					roadDraft = Drafts.ROADS.get(0);
					break;
				case RESIDENTIAL_LVL2:
				case COMMERCIAL_LVL2:
				case INDUSTRIAL_LVL2:
				case INDUSTRIAL_HARBOR:
					roadDraft = Drafts.ROADS.get(1);
					break;
			}
		}
		return roadDraft;
	}

	private boolean useAutoRoads() {
		return Settings.autoRoadForZones && zone.isRCI();
	}

	@Override
	protected void build(int startX, int startY, int endX, int endY) {
		getBudget().spend(price, endX, endY);

		int directionX = (int) Math.signum(endX - startX);
		int directionY = (int) Math.signum(endY - startY);

		int stepX = directionX != 0 ? directionX : 1;
		int stepY = directionY != 0 ? directionY : 1;

		RoadDraft roadDraft = getRoadDraft();
		RoadBuilder roadBuilder = modifier.roadBuilder;
		roadBuilder.draft = roadDraft;

		IntList builtRoadTiles = new IntList();
		// The loops compare with !=, so the bound must be hit exactly; a step of 1 for a zero
		// direction makes a single column run once.
		for (int x = startX - directionX; x != endX + stepX; x += stepX) {
			for (int y = startY - directionY; y != endY + stepY; y += stepY) {
				if (buildRoadAt(x, y) || (x == startX - stepX || y == startY - stepY)) {
					roadBuilder.setLine(x, y, x, y);
					roadBuilder.setMaxLevel();

					if (useAutoRoads() && roadBuilder.isBuildable()
							&& city.getTile(x, y).zone.getBaseType() == Zone.NONE) {
						roadBuilder.build();
						builtRoadTiles.add(City.pack(x, y));
					}
				} else if (modifier.isBuildable(zone, x, y)) {
					modifier.markZone(zone, x, y);
				}
			}
		}

		// Traffic lights are set in a second pass, after every road of the rectangle has been
		// built.
		for (int i = 0, size = builtRoadTiles.size; i < size; i++) {
			int packed = builtRoadTiles.data[i];
			int roadX = City.unpackX(packed);
			int roadY = City.unpackY(packed);
			Road road = city.getTile(roadX, roadY).getRoad(0);
			if (road != null && road.mayHaveTrafficLights()) {
				road.setTrafficLights(Settings.autoTrafficLights);
			}
		}

		playSound(Resources.SOUND_BUILD, endX, endY);
	}

	@Override
	public void draw(int x, int y, Tile tile, Drawer drawer) {
		super.draw(x, y, tile, drawer);

		switch (mode) {
			case 1:
				if (x == selectedX && y == selectedY) {
					drawer.draw(Resources.IMAGE_WORLD, 0.0f, 0.0f, Resources.FRAME_TOOLMARK + 16);
				} else {
					int deltaX = Math.abs(x - selectedX);
					int deltaY = Math.abs(y - selectedY);
					int distance = Math.max(deltaX, deltaY) + 1;

					boolean buildable = distance <= ZONE_RADIUS;

					if (buildable) {
						price = prices[(x - selectedX + ZONE_RADIUS) + (y - selectedY + ZONE_RADIUS) * (ZONE_RADIUS * 2 + 1)];
						buildable = getBudget().canSpend(price);
					}

					if (buildable) {
						Engine eng = drawer.engine;
						boolean showRoadMarker = buildRoadAt(x, y);
						eng.setColor((x + y) % 2 == 0 ? Colors.WHITE : Colors.LIGHT_GRAY);
						drawer.draw(Resources.IMAGE_WORLD, 0.0f, 0.0f, Resources.FRAME_TOOLMARK + 16 + 1 + (showRoadMarker ? 9 : 0));
						eng.setColor(Colors.WHITE);
					}
				}
				break;
		}
	}

	@Override
	public void drawBefore(Engine engine) {
		// Recomputed every frame so draw reads prices that match the current city and selection.
		calculatePrices();
		super.drawBefore(engine);
	}

	@Override
	public int getIcon() {
		switch (zone) {
			case RESIDENTIAL:
				return Resources.ICON_RESIDENTIAL;
			case COMMCERCIAL:
				return Resources.ICON_COMMERCIAL;
			case INDUSTRIAL:
				return Resources.ICON_INDUSTRIAL;
			case INDUSTRIAL_FARM:
				return Resources.ICON_FARM;
			case RESIDENTIAL_LVL2:
				return Resources.ICON_RESIDENTIAL_LVL2;
			case COMMERCIAL_LVL2:
				return Resources.ICON_COMMERCIAL_LVL2;
			case INDUSTRIAL_LVL2:
				return Resources.ICON_INDUSTRIAL_LVL2;
			case INDUSTRIAL_HARBOR:
				return Resources.ICON_HARBOR;
			default:
				return Resources.ICON_ZONES;
		}
	}

	@Override
	public String getName() {
		return new DraftLocalizer(city.translator).getTitle(zone.getDraftId());
	}

	@Override
	protected boolean isValid(int x, int y) {
		// A single tile costs one zone unit.
		price = modifier.getPrice(zone, 1);
		return modifier.isBuildable(zone, x, y) && getBudget().canSpend(price);
	}

	@Override
	protected boolean isValid(int startX, int startY, int endX, int endY) {
		price = 0;

		int deltaX = Math.abs(endX - startX);
		int deltaY = Math.abs(endY - startY);
		int distance = Math.max(deltaX, deltaY) + 1;

		boolean buildable = distance <= ZONE_RADIUS;

		if (buildable) {
			int directionX = (int) Math.signum(endX - startX);
			int directionY = (int) Math.signum(endY - startY);

			int stepX = directionX != 0 ? directionX : 1;
			int stepY = directionY != 0 ? directionY : 1;

			RoadDraft roadDraft = getRoadDraft();
			RoadBuilder roadBuilder = modifier.roadBuilder;
			roadBuilder.draft = roadDraft;

			int numZones = 0;
			for (int x = startX - directionX; x != endX + stepX; x += stepX) {
				for (int y = startY - directionY; y != endY + stepY; y += stepY) {
					// Tiles outside the city add nothing to the cost.
					if (city.isValid(x, y)) {
						Tile tile = city.getTile(x, y);
						if (buildRoadAt(x, y) || (x == startX - stepX || y == startY - stepY)) {
							roadBuilder.setLine(x, y, x, y);
							roadBuilder.setMaxLevel();

							if (useAutoRoads() && roadBuilder.isBuildable()) {
								price += roadBuilder.price;
							}
						} else if (modifier.isBuildable(zone, x, y) && tile.zone != zone) {
							numZones++;
						}
					}
				}
			}

			price += modifier.getPrice(zone, numZones);
			buildable = modifier.isBuildable(zone, startX, startY) && getBudget().canSpend(price);
		}

		return buildable;
	}
}
