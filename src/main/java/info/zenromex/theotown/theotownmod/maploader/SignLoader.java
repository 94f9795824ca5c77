/*
 * Supplies the city's DefaultSigns component: loaded from the "signs" object when present,
 * otherwise a fresh default instance. Saving writes that component's state inside a JSON object.
 */
package info.zenromex.theotown.theotownmod.maploader;

import info.zenromex.theotown.theotownmod.components.DefaultSigns;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;
import info.zenromex.theotown.theotownmod.util.json.JsonWriter;

import java.io.IOException;

public final class SignLoader extends ComponentLoader {
	@Override
	public String getTag() {
		return "signs";
	}

	@Override
	public City loadNoSource(City city) {
		city.applyComponent(new DefaultSigns());
		return city;
	}

	@Override
	public City loadTag(JsonReader reader, City city) throws IOException {
		reader.beginObject();
		DefaultSigns signs = new DefaultSigns();
		signs.load(reader);
		city.applyComponent(signs);
		reader.endObject();
		return city;
	}

	@Override
	public void saveTag(JsonWriter writer, City city) throws IOException {
		writer.beginObject();
		((DefaultSigns) city.components[18]).save(writer);
		writer.endObject();
	}
}
