package info.zenromex.theotown.theotownmod.maploader;

import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.tools.DefaultTool;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;
import info.zenromex.theotown.theotownmod.util.json.JsonWriter;

import java.io.IOException;

/**
 * Installs a new DefaultTool as both city.defaultTool and an applied component on every load.
 * loadTag skips all stored fields and defers to loadNoSource, so tool state never comes from the
 * file, and saving writes an empty object.
 */
public final class ToolLoader extends ComponentLoader {
	@Override
	public String getTag() {
		return "tool";
	}

	@Override
	public City loadNoSource(City city) {
		DefaultTool tool = new DefaultTool();
		city.defaultTool = tool;
		city.applyComponent(tool);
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
