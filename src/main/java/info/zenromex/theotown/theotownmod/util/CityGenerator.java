/*
 * Holds the parameters for a new city, taking defaults from Settings plus a generated name and a
 * random seed, and turns them into a City through CityCreator. The copy constructor and setTo copy
 * every parameter, so a configuration can be edited and later restored.
 */
package info.zenromex.theotown.theotownmod.util;

import info.zenromex.theotown.theotownmod.creation.CityCreator;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.GameMode;
import info.zenromex.theotown.theotownmod.map.MapSize;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.resources.Settings;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stapel2DGameContext;

public final class CityGenerator
{
	private Stapel2DGameContext context;
	
	public String name;
	public String seed;
	public String author;

	public MapSize size;
	public GameMode gameMode;

	public boolean trees;
	public boolean decos;

	public CityGenerator(Stapel2DGameContext context)
	{
		this.context = context;
		
		name = NameGenerator.generateFiltered();
		setRandomSeed();

		author = Settings.author;

		// Load the settings
		size = MapSize.values()[Settings.mapSize];
		// Settings store enum ordinals, so an out-of-range stored value throws
		// ArrayIndexOutOfBoundsException here.
		gameMode = GameMode.values()[Settings.gameMode];

		trees = Settings.trees;
		decos = Settings.decos;
	}
	
	public CityGenerator(CityGenerator another)
	{
		this.context = another.context;
		setTo(another);
	}

	public final City generate()
	{
		// Only the width of the size is passed on, and author is set after creation.
		City city = new CityCreator(context).create(name, size.width, gameMode, seed, trees);
		city.author = author;
		return city;
	}

	public final void setRandomSeed()
	{
		// The seed is a decimal string of a value from 0 to Integer.MAX_VALUE - 1.
		seed = Resources.RND.nextInt(Integer.MAX_VALUE) + "";
	}
	
	public final void setTo(CityGenerator another)
	{
		name = another.name;
		author = another.author;
		seed = another.seed;
		size = another.size;
		gameMode = another.gameMode;
		trees = another.trees;
		decos = another.decos;
	}
}
