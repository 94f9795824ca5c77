/*
 * Supplies the city's DefaultTransportation component. Loading parses only the "component" key of
 * the "transportation" object and skips every other key. A default instance is used when the key
 * is missing. Saving writes "component" as an empty object.
 */
package info.zenromex.theotown.theotownmod.maploader;

import info.zenromex.theotown.theotownmod.components.DefaultTransportation;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;
import info.zenromex.theotown.theotownmod.util.json.JsonWriter;

import java.io.IOException;

public final class TransportationLoader extends ComponentLoader {

	@Override
	public String getTag() {
		return "transportation";
	}

	@Override
	public City loadNoSource(City city) {
		city.applyComponent(new DefaultTransportation());
		return city;
	}

	@Override
	public City loadTag(JsonReader reader, City city) throws IOException {
		reader.beginObject();
		DefaultTransportation transportation = null;
		while (reader.hasNext()) {
			switch (reader.nextName()) {
			case "component":
				reader.beginObject();
				transportation = new DefaultTransportation(reader);
				reader.endObject();
				break;
			default:
				reader.skipValue();
				break;
			}
		}
		// Applied while the outer object is still open. When several "component" keys appear, the
		// last one read wins.
		city.applyComponent(
				transportation == null ? new DefaultTransportation() : transportation);
		reader.endObject();
		return city;
	}

	@Override
	public void saveTag(JsonWriter writer, City city) throws IOException {
		writer.beginObject();
		// On reload, this empty object is what DefaultTransportation's reader constructor
		// receives.
		writer.name("component");
		writer.beginObject();
		writer.endObject();
		writer.endObject();
	}
}
