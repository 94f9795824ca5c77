package info.zenromex.theotown.theotownmod.maploader;

import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;
import info.zenromex.theotown.theotownmod.util.json.JsonWriter;

import java.io.IOException;

/**
 * The base of all component loaders.
 */
public abstract class ComponentLoader
{
	/**
	 * Light info about the save, set through setInfo before loading. CityLoader takes its defaults
	 * from it.
	 */
	protected LightCityInfo info;
	
	public ComponentLoader()
	{
	
	}
	
	/**
	 * @return tag name
	 */
	public abstract String getTag();
	
	/**
	 * Loads the component when it doesn't exist in save data
	 */
	public abstract City loadNoSource(City city);
	
	/**
	 * Loads the component from data without braces around it
	 */
	public City loadRaw(JsonReader reader, City city) throws IOException
	{
		// By default nothing is read unbraced. The city is returned unchanged.
		return city;
	}
	
	/**
	 * Loads the component from data with braces around it
	 */
	public abstract City loadTag(JsonReader reader, City city) throws IOException;
	
	/**
	 * Saves the component without braces around the data
	 */
	public void saveRaw(JsonWriter writer, City city) throws IOException
	{
	
	}
	
	/**
	 * Saves the component with braces
	 */
	public abstract void saveTag(JsonWriter writer, City city) throws IOException;
	
	/**
	 * Package-private, so only loaders in this package can set the info.
	 */
	final void setInfo(LightCityInfo info)
	{
		this.info = info;
	}
}
