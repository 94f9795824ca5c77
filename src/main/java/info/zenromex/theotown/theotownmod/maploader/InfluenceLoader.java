/*
 * Handles the city's influence component under the "influence" tag. A missing section creates a
 * DefaultInfluence sized to the city's width and height, and a braced one is parsed by its reader
 * constructor with the city. Saving writes only an empty object.
 */
package info.zenromex.theotown.theotownmod.maploader;

import info.zenromex.theotown.theotownmod.components.DefaultInfluence;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;
import info.zenromex.theotown.theotownmod.util.json.JsonWriter;

import java.io.IOException;

public final class InfluenceLoader extends ComponentLoader
{

	@Override
	public final String getTag()
	{
		return "influence";
	}
	
	@Override
	public final City loadNoSource(City city)
	{
		city.applyComponent(new DefaultInfluence(city.width, city.height));
		return city;
	}
	
	@Override
	public final City loadTag(JsonReader reader, City city) throws IOException
	{
		reader.beginObject();
		city.applyComponent(new DefaultInfluence(reader, city));
		reader.endObject();
		return city;
	}

	@Override
	public final void saveTag(JsonWriter writer, City city) throws IOException
	{
		writer.beginObject();
		writer.endObject();
	}
}
