package info.zenromex.theotown.theotownmod.map.objects;

import info.zenromex.theotown.theotownmod.util.json.JsonReader;
import info.zenromex.theotown.theotownmod.util.json.JsonWriter;

import java.io.IOException;

/**
 * A text placed on the map at a fractional tile position of the original (unrotated) city.
 */
public final class Sign {

	public String text;
	public float x, y;

	public Sign(String text, float x, float y) {
		this.text = text;
		this.x = x;
		this.y = y;
	}

	/**
	 * Reads the keys save writes; unknown keys are skipped.
	 */
	public Sign(JsonReader reader) throws IOException {
		text = "";
		while (reader.hasNext()) {
			switch (reader.nextName()) {
			case "text":
				text = reader.nextString();
				break;
			case "x":
				x = reader.nextFloat();
				break;
			case "y":
				y = reader.nextFloat();
				break;
			default:
				reader.skipValue();
				break;
			}
		}
	}

	public final void save(JsonWriter writer) throws IOException {
		writer.name("text").value(text);
		writer.name("x").value(x);
		writer.name("y").value(y);
	}
}
