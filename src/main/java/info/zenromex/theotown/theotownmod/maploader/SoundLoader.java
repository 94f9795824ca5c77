/*
 * Supplies the city's DefaultSoundManager component: its reader constructor parses the
 * "soundmanager" object's contents when the section exists, and a default instance is used
 * otherwise. Saving writes an empty object, so no sound state is stored in the file.
 */
package info.zenromex.theotown.theotownmod.maploader;

import info.zenromex.theotown.theotownmod.components.DefaultSoundManager;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;
import info.zenromex.theotown.theotownmod.util.json.JsonWriter;

import java.io.IOException;

public final class SoundLoader extends ComponentLoader {
	@Override
	public String getTag() {
		return "soundmanager";
	}

	@Override
	public City loadNoSource(City city) {
		city.applyComponent(new DefaultSoundManager());
		return city;
	}

	@Override
	public City loadTag(JsonReader reader, City city) throws IOException {
		reader.beginObject();
		city.applyComponent(new DefaultSoundManager(reader));
		reader.endObject();
		return city;
	}

	@Override
	public void saveTag(JsonWriter writer, City city) throws IOException {
		writer.beginObject();
		writer.endObject();
	}
}
