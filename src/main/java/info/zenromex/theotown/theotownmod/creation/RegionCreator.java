package info.zenromex.theotown.theotownmod.creation;

import info.zenromex.theotown.theotownmod.cityfile.MapDirectory;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.GameMode;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stapel2DGameContext;

/**
 * Creates the cities of a new region. beginCreation generates one landscape for the whole region
 * as template; every city is then cut out of it with cityCreator, so that neighbouring cities fit
 * together. Positions and sizes are counted in units of tilesPerUnit tiles.
 */
public final class RegionCreator {
	
	public CityCreator cityCreator;
	public City template;
	public int tilesPerUnit;
	public GameMode gameMode;
	public boolean decos;
	public MapDirectory mapDirectory;
	public Stapel2DGameContext context;
	
	private String seed;
	private boolean trees;
	
	public RegionCreator(MapDirectory mapDirectory, Stapel2DGameContext context, int tilesPerUnit, String seed,
			boolean trees, boolean decos, GameMode gameMode) {
		this.mapDirectory = mapDirectory;
		this.context = context;
		this.tilesPerUnit = tilesPerUnit;
		this.seed = seed;
		this.trees = trees;
		this.decos = decos;
		this.gameMode = gameMode;
		this.cityCreator = new CityCreator(context);
	}
	
	/**
	 * Generates the template for a square region of the given side length in units.
	 */
	public final void beginCreation(int regionSizeInUnits) {
		template = cityCreator.create("", regionSizeInUnits * tilesPerUnit, gameMode, seed, trees);
	}
	
	/**
	 * Releases the template once all cities are created.
	 */
	public final void endCreation() {
		template = null;
	}
}
