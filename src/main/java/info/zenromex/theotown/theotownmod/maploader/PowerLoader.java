/*
 * Loads and saves the power component under the "power" tag: a fresh DefaultPower without data,
 * one read from the tag's object otherwise, and on save the component in slot 5 writes itself.
 */
package info.zenromex.theotown.theotownmod.maploader;

import info.zenromex.theotown.theotownmod.components.DefaultPower;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;
import info.zenromex.theotown.theotownmod.util.json.JsonWriter;

import java.io.IOException;

public final class PowerLoader extends ComponentLoader {
	
	@Override
	public final String getTag() {
		return "power";
	}

	@Override
	public final City loadNoSource(City city) {
		city.applyComponent(new DefaultPower());
		
		return city;
	}
	
	@Override
	public final City loadTag(JsonReader reader, City city) throws IOException {
		reader.beginObject();
		// The city is passed along with the reader.
		city.applyComponent(new DefaultPower(reader, city));
		reader.endObject();
		
		return city;
	}

	@Override
	public final void saveTag(JsonWriter writer, City city) throws IOException {
		writer.beginObject();
		((DefaultPower)city.components[5]).save(writer);
		writer.endObject();
	}
}
