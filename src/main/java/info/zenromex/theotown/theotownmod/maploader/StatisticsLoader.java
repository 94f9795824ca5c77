/*
 * Supplies the city's DefaultStatistics component, loaded from the "statistics" object or created
 * with defaults when the section is missing.
 */
package info.zenromex.theotown.theotownmod.maploader;

import info.zenromex.theotown.theotownmod.components.DefaultStatistics;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.util.Saveable;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;
import info.zenromex.theotown.theotownmod.util.json.JsonWriter;

import java.io.IOException;

public final class StatisticsLoader extends ComponentLoader {
	@Override
	public String getTag() {
		return "statistics";
	}

	@Override
	public City loadNoSource(City city) {
		city.applyComponent(new DefaultStatistics());
		return city;
	}

	@Override
	public City loadTag(JsonReader reader, City city) throws IOException {
		// The component is applied only after load and endObject return without throwing, so a
		// failed read leaves the city without it.
		DefaultStatistics statistics = new DefaultStatistics();

		reader.beginObject();
		statistics.load(reader);
		reader.endObject();

		city.applyComponent(statistics);
		return city;
	}

	@Override
	public void saveTag(JsonWriter writer, City city) throws IOException {
		writer.beginObject();
		((Saveable) city.components[17]).save(writer);
		writer.endObject();
	}
}
