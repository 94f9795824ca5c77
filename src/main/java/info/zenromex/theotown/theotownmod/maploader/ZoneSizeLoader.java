/*
 * Zone sizes are never stored in the file. Every load recomputes them with CityModifier over the
 * whole map, from (0,0) across the full width and height. loadTag discards the section's contents,
 * and saving writes an empty object.
 */
package info.zenromex.theotown.theotownmod.maploader;

import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.modifier.CityModifier;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;
import info.zenromex.theotown.theotownmod.util.json.JsonWriter;

import java.io.IOException;

public final class ZoneSizeLoader extends ComponentLoader {
	@Override
	public String getTag() {
		return "zonesize";
	}

	@Override
	public City loadNoSource(City city) {
		CityModifier modifier = new CityModifier(city);
		// Runs after the tiles are loaded.
		modifier.calculateZoneSize(0, 0, city.width, city.height);
		return city;
	}

	@Override
	public City loadTag(JsonReader reader, City city) throws IOException {
		reader.beginObject();
		while (reader.hasNext())
			reader.skipValue();
		reader.endObject();
		return loadNoSource(city);
	}

	@Override
	public void saveTag(JsonWriter writer, City city) throws IOException {
		writer.beginObject();
		writer.endObject();
	}
}
