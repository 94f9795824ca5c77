/*
 * Handles the "build mask" section: a fresh DefaultBuildMask is applied when no data was saved,
 * and otherwise one is built from the saved JSON object.
 */
package info.zenromex.theotown.theotownmod.maploader;

import info.zenromex.theotown.theotownmod.components.DefaultBuildMask;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;
import info.zenromex.theotown.theotownmod.util.json.JsonWriter;

import java.io.IOException;

public final class BuildMaskLoader extends ComponentLoader {

	@Override
	public final String getTag() {
		return "build mask";
	}

	@Override
	public final City loadNoSource(City city) {
		city.applyComponent(new DefaultBuildMask());
		return city;
	}

	@Override
	public final City loadTag(JsonReader reader, City city) throws IOException {
		reader.beginObject();
		city.applyComponent(new DefaultBuildMask(reader));
		reader.endObject();
		return city;
	}

	@Override
	public final void saveTag(JsonWriter writer, City city) throws IOException {
		// Saving emits only an empty object, so a later load passes an empty object to the
		// DefaultBuildMask reader constructor.
		writer.beginObject();


		writer.endObject();
	}

}
