/*
 * Supplies the city's DefaultWeather component, built from the "weather" object or created with
 * defaults when the section is missing. Saving stores only two fields: "time", and "locked", which
 * is taken from timeLocked.
 */
package info.zenromex.theotown.theotownmod.maploader;

import info.zenromex.theotown.theotownmod.components.DefaultWeather;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;
import info.zenromex.theotown.theotownmod.util.json.JsonWriter;

import java.io.IOException;

public final class WeatherLoader extends ComponentLoader {
	private final String WEATHER_TAG = "weather";

	@Override
	public String getTag() {
		return WEATHER_TAG;
	}

	@Override
	public City loadNoSource(City city) {
		city.applyComponent(new DefaultWeather());
		return city;
	}

	@Override
	public City loadTag(JsonReader reader, City city) throws IOException {
		reader.beginObject();
		city.applyComponent(new DefaultWeather(reader));
		reader.endObject();
		return city;
	}

	@Override
	public void saveTag(JsonWriter writer, City city) throws IOException {
		writer.beginObject();
		// The slot at index 12 must hold a DefaultWeather. No other weather state is written.
		DefaultWeather weather = (DefaultWeather) city.components[12];
		writer.name("time").value(weather.time);
		writer.name("locked").value(weather.timeLocked);
		writer.endObject();
	}
}
