package info.zenromex.theotown.theotownmod.creation;

import info.zenromex.theotown.theotownmod.components.DefaultBudget;
import info.zenromex.theotown.theotownmod.components.DefaultBuildMask;
import info.zenromex.theotown.theotownmod.components.DefaultCatastrophe;
import info.zenromex.theotown.theotownmod.components.DefaultDate;
import info.zenromex.theotown.theotownmod.components.DefaultDemand;
import info.zenromex.theotown.theotownmod.components.DefaultInfluence;
import info.zenromex.theotown.theotownmod.components.DefaultPeople;
import info.zenromex.theotown.theotownmod.components.DefaultPower;
import info.zenromex.theotown.theotownmod.components.DefaultRequirement;
import info.zenromex.theotown.theotownmod.components.DefaultSigns;
import info.zenromex.theotown.theotownmod.components.DefaultSoundManager;
import info.zenromex.theotown.theotownmod.components.DefaultStatistics;
import info.zenromex.theotown.theotownmod.components.DefaultTraffic;
import info.zenromex.theotown.theotownmod.components.DefaultTransportation;
import info.zenromex.theotown.theotownmod.components.DefaultWater;
import info.zenromex.theotown.theotownmod.components.DefaultWeather;
import info.zenromex.theotown.theotownmod.components.management.DefaultManagement;
import info.zenromex.theotown.theotownmod.components.notification.DefaultNotificator;
import info.zenromex.theotown.theotownmod.draft.BuildingDraft;
import info.zenromex.theotown.theotownmod.draft.GroundDraft;
import info.zenromex.theotown.theotownmod.draft.TreeDraft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.GameMode;
import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.Zone;
import info.zenromex.theotown.theotownmod.map.modifier.CityModifier;
import info.zenromex.theotown.theotownmod.map.objects.Ground;
import info.zenromex.theotown.theotownmod.map.objects.Tree;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stapel2DGameContext;
import info.zenromex.theotown.theotownmod.stapel2d.util.Setter;
import info.zenromex.theotown.theotownmod.terrain.DiamondSquareTerrainGenerator;
import info.zenromex.theotown.theotownmod.terrain.TerrainGenerator;
import info.zenromex.theotown.theotownmod.tools.DefaultTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Creates new cities. create builds the landscape only (ground, water, heights and trees), which
 * is enough for a minimap preview; prepareCity then adds the components and makes the city
 * playable.
 */
public final class CityCreator {
	
	/**
	 * Land heights run from 0 up to MAX_HEIGHT, water depths from 0 down to -MAX_DEPTH.
	 */
	private static final float MAX_HEIGHT = 400f;
	private static final float MAX_DEPTH = 400f;
	
	private Stapel2DGameContext context;
	
	public CityCreator(Stapel2DGameContext context) {
		this.context = context;
	}
	
	/**
	 * An empty city whose tiles still lack their ground.
	 */
	private City createEmptyCity(String name, int width, int height, GameMode mode, String seed) {
		City city = new City(width, height, mode, context);
		city.name = name;
		city.seed = seed;
		// Every tile starts without a zone. CityModifier.markZone moves tiles between these
		// counters, so they must add up to the tile count.
		city.zoneCounter[Zone.NONE.ordinal()] = width * height;
		return city;
	}
	
	/**
	 * Sets the water borders and centers the view once every tile has its ground.
	 */
	private static void finishLandscape(City city) {
		CityModifier modifier = new CityModifier(city);
		for (int y = 0; y < city.height; y++) {
			for (int x = 0; x < city.width; x++) {
				modifier.adjustGroundWaterBorder(x, y);
			}
		}
		city.setViewToCenter();
	}
	
	/**
	 * The landscape of a square city of the given size. The same seed always gives the same
	 * landscape; any text may serve as seed.
	 */
	public final City create(String name, int size, GameMode mode, String seed, boolean trees) {
		Random random = new Random(seed.hashCode());
		City city = createEmptyCity(name, size, size, mode, seed);
		
		TerrainGenerator terrain = new DiamondSquareTerrainGenerator(size, size);
		terrain.generate(random);
		terrain.normalize();
		// Between 5 and 35 percent of the map lie below the water level.
		float level = terrain.getNiveau(0.05f + 0.3f * random.nextFloat());
		
		GroundDraft landDraft = Drafts.LAND_TILES.get(0);
		GroundDraft waterDraft = Drafts.WATER_TILES.get(0);
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				float value = terrain.getValue(x, y);
				boolean water = value < level;
				GroundDraft draft = water ? waterDraft : landDraft;
				Ground ground = new Ground(draft, random.nextInt(draft.frames.length));
				// Water gets its depth below the level, land its height above it.
				ground.height = (short) Math.round(water ? (value - level) / level * MAX_DEPTH
						: (value - level) / (1f - level) * MAX_HEIGHT);
				city.getTile(x, y).ground = ground;
			}
		}
		
		// Slopes: heightDX and heightDY grow where the ground falls towards +x and +y, which
		// lightens the tile when it is drawn. Water counts as height 0 and flat land stays at 0.
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				Ground ground = city.getTile(x, y).ground;
				if (!ground.isWater()) {
					int h = ground.height;
					int hx = x + 1 < size ? Math.max(city.getTile(x + 1, y).ground.height, 0) : h;
					int hy = y + 1 < size ? Math.max(city.getTile(x, y + 1).ground.height, 0) : h;
					ground.heightDX = (byte) Math.max(Math.min(2 * (h - hx), 100), -100);
					ground.heightDY = (byte) Math.max(Math.min(2 * (h - hy), 100), -100);
				}
			}
		}
		
		finishLandscape(city);
		
		if (trees) {
			plantTrees(city, random);
		}
		return city;
	}
	
	/**
	 * Forests grow where a second terrain map is high, single trees anywhere else on land. Tiles at
	 * the shore stay free.
	 */
	private static void plantTrees(City city, Random random) {
		List<TreeDraft> treeDrafts = new ArrayList<TreeDraft>();
		for (TreeDraft draft : Drafts.TREES) {
			if (draft.autoBuild) {
				treeDrafts.add(draft);
			}
		}
		if (treeDrafts.isEmpty()) {
			return;
		}
		
		TerrainGenerator forest = new DiamondSquareTerrainGenerator(city.width, city.height);
		forest.generate(random);
		forest.normalize();
		for (int y = 0; y < city.height; y++) {
			for (int x = 0; x < city.width; x++) {
				Tile tile = city.getTile(x, y);
				if (tile.ground.isWater() || tile.ground.isBorder()) {
					continue;
				}
				// Above 0.5 the chance rises to 90 percent at the highest point; elsewhere it is 3
				// percent.
				float density = forest.getValue(x, y);
				float chance = density > 0.5f ? (density - 0.5f) * 1.8f : 0.03f;
				if (random.nextFloat() < chance) {
					TreeDraft draft = treeDrafts.get(random.nextInt(treeDrafts.size()));
					tile.tree = new Tree(draft, random.nextInt(draft.frames.length / draft.framesPerTree), x, y);
				}
			}
		}
	}
	
	/**
	 * Cuts a city out of the landscape of a region: the square of the given size whose upper left
	 * tile is x|y in the template. Neighbouring cities cut from the same template fit together at
	 * their edges.
	 */
	public final City create(String name, City template, int x, int y, int size, GameMode mode) {
		if (!template.isValid(x, y) || !template.isValid(x + size - 1, y + size - 1)) {
			throw new IllegalArgumentException("Map at " + x + "|" + y + " of size " + size + " exceeds the region");
		}
		
		City city = createEmptyCity(name, size, size, mode, template.seed);
		for (int j = 0; j < size; j++) {
			for (int i = 0; i < size; i++) {
				Tile source = template.getTile(x + i, y + j);
				Ground ground = new Ground(source.ground.draft, source.ground.frame);
				ground.height = source.ground.height;
				ground.heightDX = source.ground.heightDX;
				ground.heightDY = source.ground.heightDY;
				Tile tile = city.getTile(i, j);
				tile.ground = ground;
				if (source.tree != null) {
					tile.tree = new Tree(source.tree.draft, source.tree.frame, i, j);
				}
			}
		}
		
		finishLandscape(city);
		return city;
	}
	
	/**
	 * Places natural decorations: decoration drafts that no zone decorator took over for its
	 * zone, on free spots chosen at random, about one try per 64 tiles.
	 */
	private static void placeDecorations(City city) {
		List<BuildingDraft> decorations = new ArrayList<BuildingDraft>();
		for (BuildingDraft draft : Drafts.DECORATION) {
			if (draft.zone == Zone.DECORATION && draft.isUnlocked()) {
				decorations.add(draft);
			}
		}
		if (decorations.isEmpty()) {
			return;
		}
		
		CityModifier modifier = new CityModifier(city);
		int tries = city.width * city.height / 64;
		for (int i = 0; i < tries; i++) {
			BuildingDraft draft = decorations.get(Resources.RND.nextInt(decorations.size()));
			int x = Resources.RND.nextInt(city.width);
			int y = Resources.RND.nextInt(city.height);
			if (modifier.isBuildable(draft, x, y)) {
				modifier.build(draft, x, y);
			}
		}
	}
	
	/**
	 * Makes a created city playable: applies a fresh component of every type (start money from
	 * the game mode), prepares it and, when decos is set, places natural decorations. The
	 * components are applied in the order in which CityKeeper loads them, as some bind to the
	 * ones before.
	 */
	public static void prepareCity(City city, Setter<Float> progress, boolean decos) {
		city.applyComponent(new DefaultSoundManager());
		city.applyComponent(new DefaultDate());
		city.applyComponent(new DefaultPeople());
		city.applyComponent(new DefaultDemand());
		city.applyComponent(new DefaultManagement());
		city.applyComponent(new DefaultTraffic());
		city.applyComponent(new DefaultInfluence(city.width, city.height));
		city.applyComponent(new DefaultBudget(city.mode.moneyAtStart));
		new CityModifier(city).calculateZoneSize(0, 0, city.width, city.height);
		city.applyComponent(new DefaultPower());
		city.applyComponent(new DefaultWater());
		city.applyComponent(new DefaultNotificator(city));
		city.applyComponent(new DefaultRequirement());
		city.applyComponent(new DefaultCatastrophe(city));
		DefaultTool tool = new DefaultTool();
		city.defaultTool = tool;
		city.applyComponent(tool);
		city.applyComponent(new DefaultBuildMask());
		city.applyComponent(new DefaultWeather());
		city.applyComponent(new DefaultTransportation());
		city.applyComponent(new DefaultStatistics());
		city.applyComponent(new DefaultSigns());
		
		city.prepare(progress);
		
		// Built after preparing, so that the buildings enter the influence like ones the player
		// builds.
		if (decos) {
			placeDecorations(city);
		}
	}
}
