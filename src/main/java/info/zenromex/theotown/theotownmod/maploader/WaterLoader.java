/*
 * Supplies the city's DefaultWater component, whose constructor reads the "water" object together
 * with the city. Saving writes that component's state inside a JSON object.
 */
package info.zenromex.theotown.theotownmod.maploader;

import info.zenromex.theotown.theotownmod.components.DefaultWater;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;
import info.zenromex.theotown.theotownmod.util.json.JsonWriter;

import java.io.IOException;

public final class WaterLoader extends ComponentLoader {
	@Override
	public String getTag() {
		return "water";
	}

	@Override
	public City loadNoSource(City city) {
		city.applyComponent(new DefaultWater());
		return city;
	}

	@Override
	public City loadTag(JsonReader reader, City city) throws IOException {
		reader.beginObject();
		city.applyComponent(new DefaultWater(reader, city));
		reader.endObject();
		return city;
	}

	@Override
	public void saveTag(JsonWriter writer, City city) throws IOException {
		writer.beginObject();
		((DefaultWater) city.components[8]).save(writer);
		writer.endObject();
	}
}
