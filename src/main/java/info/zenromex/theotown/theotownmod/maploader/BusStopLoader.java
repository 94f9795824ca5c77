/*
 * Loads and saves bus stops as a JSON array of objects under the "bus stops" tag. On load, each
 * stop is attached to the road at its tile and level and listed in the city. Stops that cannot be
 * placed are discarded, so they are not written out again.
 */
package info.zenromex.theotown.theotownmod.maploader;

import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.objects.BusStop;
import info.zenromex.theotown.theotownmod.map.objects.Road;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;
import info.zenromex.theotown.theotownmod.util.json.JsonWriter;

import java.io.IOException;

public final class BusStopLoader extends ComponentLoader {
	
	/**
	 * The tag is kept in an instance field that getTag returns unchanged.
	 */
	private String TAG_BUS_STOPS = "bus stops";

	@Override
	public final String getTag() {
		return TAG_BUS_STOPS;
	}

	@Override
	public final City loadNoSource(City city) {
		//Nothing to do
		return city;
	}

	@Override
	public final City loadTag(JsonReader reader, City city) throws IOException {
		reader.beginArray();
		while (reader.hasNext()) {
			reader.beginObject();
			
			BusStop busStop = new BusStop(reader);
			// A stop is accepted only when a road exists at its tile and level, that road has no
			// stop yet, and its dLevel is zero. If two saved stops share a road, only the first
			// one is kept.
			Road road = city.getTile(busStop.x, busStop.y).getRoad(busStop.level);
			if (road != null && road.busStop == null && road.dLevel == 0) {
				road.busStop = busStop;
				city.busStops.add(busStop);
			}

			reader.endObject();
		}
		reader.endArray();
		return city;
	}

	@Override
	public final void saveTag(JsonWriter writer, City city) throws IOException {
		writer.beginArray();
		for (BusStop busStop : city.busStops) {
			writer.beginObject();
			
			writer.name("id").value(busStop.draft.id);
			
			writer.name("x").value(busStop.x);
			writer.name("y").value(busStop.y);
			writer.name("last visit").value(busStop.lastVisit);
			writer.name("usage").value(busStop.usage);
			writer.name("waiting").value(busStop.waiting);
			
			// The level is written only when it is nonzero, so ground-level stops carry no "lvl"
			// key.
			if (busStop.level != 0) {
				writer.name("lvl").value(busStop.level);
			}
			
			writer.endObject();
		}
		writer.endArray();
	}

}
