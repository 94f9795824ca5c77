/*
 * Holds a city's tutorial stage and play time, and reads and writes them as named values through
 * the JSON reader and writer.
 */
package info.zenromex.theotown.theotownmod.map;

import info.zenromex.theotown.theotownmod.util.Saveable;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;
import info.zenromex.theotown.theotownmod.util.json.JsonWriter;

import java.io.IOException;

public final class CityInfo implements Saveable {
	public String tutorialStage;
	public long playtimeSeconds;
	
	public CityInfo() {
		tutorialStage = null;
		playtimeSeconds = 0;
	}
	
	@Override
	public void load(JsonReader reader) throws IOException {
		while (reader.hasNext()) {
			String name = reader.nextName();
			// Names other than these two are skipped with skipValue, so extra keys in saved data
			// do not break loading.
			switch (name) {
			case "tutorial stage":
				tutorialStage = reader.nextString();
				break;
			case "playtime":
				playtimeSeconds = reader.nextLong();
				break;
			default:
				reader.skipValue();
			}
		}
	}

	@Override
	public void save(JsonWriter writer) throws IOException {
		// A null stage is omitted entirely; on load the field then keeps its null default from the
		// constructor.
		if (tutorialStage != null)
			writer.name("tutorial stage").value(tutorialStage);
		writer.name("playtime").value(playtimeSeconds);
	}
}
