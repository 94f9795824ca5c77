/*
 * Reads and writes the "roads" section of a city save as a JSON array of road objects, placing
 * each road on its tile at its level. Loading passes one shared bridge list to every Road
 * constructor, then, once all roads are placed, walks each bridge's span from start to end. Ground
 * roads on inner span tiles are lifted to level 1, and the two end roads get a dLevel direction
 * facing along or against the span. Saving writes only roads that still occupy their tile at their
 * level, and leaves optional fields out when they hold their default value.
 */
package info.zenromex.theotown.theotownmod.maploader;

import android.util.Log;

import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.Direction;
import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.objects.Bridge;
import info.zenromex.theotown.theotownmod.map.objects.Road;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;
import info.zenromex.theotown.theotownmod.util.json.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class RoadLoader extends ComponentLoader{
	@Override
	public String getTag() {
		return "roads";
	}

	@Override
	public City loadNoSource(City city) {
		return city;
	}

	@Override
	public City loadTag(JsonReader reader, City city) throws IOException {
		// Bridges are handled only after the whole array is read, so a span can cover roads that
		// appear later in the array.
		List<Bridge> bridges = new ArrayList<>();

		reader.beginArray();
		while (reader.hasNext()) {
			Road road = null;
			reader.beginObject();
			// If a road fails to parse, its remaining fields are skipped so endObject can close it
			// and the next road can be read; road stays null, so nothing is added.
			try {
				road = new Road(reader, bridges);
			} catch (IOException e) {
				e.printStackTrace();

				while (reader.hasNext())
					reader.skipValue();
			}
			reader.endObject();

			if (road != null) {
				city.roads.add(road);
				city.getTile(road.x, road.y).setRoad(road, road.level);
			}
		}
		reader.endArray();

		for (Bridge bridge : bridges) {
			// Unit step along the span: sx=3, tx=7 gives signum 1.0, so dx=1; with sy equal to ty,
			// dy=0.
			int dx = Math.round(Math.signum(bridge.tx - bridge.sx));
			int dy = Math.round(Math.signum(bridge.ty - bridge.sy));
			int dir = Direction.fromDifferential(dx, dy);
			// Tile count including both ends: for (3,5) to (7,5) this is max(4,0)+1=5, so i runs 0
			// to 4.
			int length = Math.max(Math.abs(bridge.tx - bridge.sx), Math.abs(bridge.ty - bridge.sy)) + 1;
			for (int i = 0; i < length; i++) {
				Tile tile = city.getTile(bridge.sx + i * dx, bridge.sy + i * dy);
				Road road = tile.getRoad(0);
				if (road != null) {
					// Inner tiles (i=1..3 in the example) move their ground road to level 1 and
					// then clear level 0, so the road object sits only on level 1.
					if (i > 0 && i < length-1) {
						tile.setRoad(road, 1);
						road.level = 1;
						tile.setRoad(null, 0);
					} else if (i == 0)
						road.dLevel = dir;
					else
						road.dLevel = Direction.opposite(dir);
				}
			}
		}
		Log.i("RoadLoader", "Loaded " + bridges.size() + " bridges");

		return city;
	}

	@Override
	public void saveTag(JsonWriter writer, City city) throws IOException {
		writer.beginArray();
		for (Road road : city.roads) {
			// Skips roads that are no longer the occupant of their own tile and level.
			if (city.getTile(road.x, road.y).getRoad(road.level) != road)
				continue;
			writer.beginObject();
			writer.name("id").value(road.draft.id);
			writer.name("f").value(road.frame);

			if (road.trafficLightFrame > 0)
				writer.name("traffic light frame").value(road.trafficLightFrame);
			if (road.lastTrafficLightsChange > 0)
				writer.name("last traffic lights change").value(road.lastTrafficLightsChange);

			// Stored as a truncated percentage: 0.456 becomes 45.
			writer.name("ta").value((int) (100f * road.trafficAmount));
			writer.name("x").value(road.x);
			writer.name("y").value(road.y);
			if (road.trafficLights == (road.draft.trafficLights == null))
				writer.name("tl").value(road.trafficLights);
			if (road.level != 0)
				writer.name("lvl").value(road.level);
			if (road.dLevel != 0)
				writer.name("dlvl").value(road.dLevel);
			if (road.pile)
				writer.name("pile").value(road.pile);
			if (road.connectionDir != 0)
				writer.name("connection dir").value(road.connectionDir);
			if (road.bridgeType != 0)
				writer.name("bt").value(road.bridgeType);
			writer.endObject();
		}
		writer.endArray();
	}
}
