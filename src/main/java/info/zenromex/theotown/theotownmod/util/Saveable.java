package info.zenromex.theotown.theotownmod.util;

import info.zenromex.theotown.theotownmod.util.json.JsonReader;
import info.zenromex.theotown.theotownmod.util.json.JsonWriter;

import java.io.IOException;

/**
 * Interface for objects that can be saved to and loaded from JSON.
 */
public interface Saveable {

	/**
	 * Both methods pass errors of the JSON stream on to the caller.
	 */
	public void save(JsonWriter writer) throws IOException;

	public void load(JsonReader reader) throws IOException;
}
