/*
 * Loads and saves the city's buildings as a JSON array of objects. Each loaded building is added
 * to the city's building list and linked from every tile it covers. Saving writes id and position,
 * plus optional fields only when they differ from their defaults.
 */
package info.zenromex.theotown.theotownmod.maploader;

import android.util.Log;

import info.zenromex.theotown.theotownmod.draft.UpgradeDraft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;
import info.zenromex.theotown.theotownmod.util.json.JsonWriter;

import java.io.IOException;

public final class BuildingLoader extends ComponentLoader{

	@Override
	public final String getTag() {
		return "buildings";
	}

	@Override
	public final City loadNoSource(City city) {
		//There is no building
		return city;
	}
	
	@Override
	public final City loadTag(JsonReader reader, City city) throws IOException {
		reader.beginArray();
		while (reader.hasNext()) {
			reader.beginObject();
			
			try {
				Building building = new Building(reader);
				// A building is kept only if its whole footprint lies inside the map. For example,
				// with city width 64, x = 62 and draft width 3, the sum 65 > 64 drops it silently
				// without an error.
				if (building.x >= 0 && building.y >= 0 && building.x + building.draft.width <= city.width && building.y
						+ building.draft.height <= city.height) {
					city.buildings.add(building);
					// Every tile in the width by height footprint gets a reference to the
					// building, so tile lookups find it from any covered cell.
					for (int ty = 0; ty < building.draft.height; ty++) {
						for (int tx = 0; tx < building.draft.width; tx++) {
							city.getTile(building.x + tx, building.y + ty).building = building;
						}
					}
				}
			} catch (IllegalArgumentException  | ClassCastException e) {
				// After a failed construction, the remaining fields of this object are skipped so
				// that endObject below still closes it and the loop can continue with the next
				// building.
				while (reader.hasNext()) {
					reader.skipValue();
				}
				Log.e("BuildingLoader", "Skip building with unknown draft id!");
				e.printStackTrace();
			}
			
			reader.endObject();
		}
		reader.endArray();

		
		return city;
	}

	@Override
	public final void saveTag(JsonWriter writer, City city) throws IOException {
		writer.beginArray();
		for (Building building : city.buildings) {
			writer.beginObject();

			writer.name("id").value(building.draft.id);
			writer.name("x").value(building.x);
			writer.name("y").value(building.y);
			
			// Zero, false or null values are left out, so the output holds only the non-default
			// fields.
			if (building.frame > 0) {
				writer.name("frame").value(building.frame);
			}
			if (building.decoFrame > 0) {
				writer.name("deco frame").value(building.decoFrame);
			}
			
			writer.name("build day").value(building.buildDay);
			
			if (!building.built) {
				// The "is working" key carries the built flag and appears only when the building
				// is not built.
				writer.name("is working").value(building.built);
			}
			if (building.isEmpty) {
				writer.name("empty").value(building.isEmpty);
			}
			if (!building.hasRoad) {
				writer.name("has road").value(building.hasRoad);
			}
			if (building.reachability > 0f) {
				// Reachability is stored as a truncated whole percentage: 0.756 becomes 75.
				writer.name("rbt").value((int) (building.reachability * 100));
			}
			
			if (building.usage > 0f) {
				// Usage is stored in thousandths and truncated: 0.1234 becomes 123. Water waste on
				// the "w" key below uses the same scale.
				writer.name("u").value((int) (building.usage * 1000));
			}
			
			if (building.waiting > 0) {
				writer.name("waiting").value(building.waiting);
			}
			if (building.waterWaste > 0f) {
				writer.name("w").value((int) (building.waterWaste * 1000));
			}
			
			
			
			if (building.name != null) {
				writer.name("name").value(building.name);
			}
			
			if (building.upgrades.size() > 0) {
				writer.name("upgrades").beginArray();
				for (UpgradeDraft draft : building.upgrades) {
					writer.value(draft.id);
				}
				writer.endArray();
			}
			
			if (building.untouchable) {
				writer.name("untouchable").value(true);
			}
			
			{
				boolean save = false;
				// The aspects array is written only if either of the first two entries is nonzero.
				// In that case both entries are written, zeros included.
				for (int i = 0; i < 2; i++) {
					if (!save) {
						if (building.aspects[i] != 0) {
							save = true;
						}
					}
				}
				if (save) {
					writer.name("aspects");
					writer.beginArray();
					for (int i = 0; i < 2; i++) {
						writer.value(building.aspects[i]);
					}
					writer.endArray();
				}
			}

			writer.endObject();
		}
		writer.endArray();
	}

}
