/*
 * Loads and saves the city's rails under the "rails" tag. Rails have no component, so with no
 * source data nothing is done. Each loaded rail is registered both on its tile and in city.rails,
 * and saving walks city.rails.
 */
package info.zenromex.theotown.theotownmod.maploader;

import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.objects.Rail;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;
import info.zenromex.theotown.theotownmod.util.json.JsonWriter;

import java.io.IOException;

public final class RailLoader extends ComponentLoader {
	
	@Override
	public final String getTag() {
		return "rails";
	}

	@Override
	public final City loadNoSource(City city) {
		return city;
	}
	
	@Override
	public final City loadTag(JsonReader reader, City city) throws IOException {
		reader.beginObject();
		// Keys other than "rails" are skipped inside the tag's object.
		while(reader.hasNext()) {
			switch(reader.nextName()) {
			case "rails":
				reader.beginArray();
				while(reader.hasNext()) {
					reader.beginObject();
					Rail rail = new Rail(reader);
					// The tile keeps one rail per ground level, indexed by the rail's draft
					// groundLevel; a second rail at the same level on the same tile replaces the
					// first in the tile but both remain in the list.
					city.getTile(rail.x, rail.y).rail[rail.draft.groundLevel] = rail;
					city.rails.add(rail);
					reader.endObject();
				}
				reader.endArray();
				break;
				
			default:
				reader.skipValue();
			}
		}
		reader.endObject();
		
		return city;
	}

	@Override
	public final void saveTag(JsonWriter writer, City city) throws IOException {
		writer.beginObject();
		
		writer.name("rails");
		writer.beginArray();
		// Only rails in city.rails are saved, so a rail placed on a tile without being added to
		// the list is lost.
		for(Rail rail : city.rails) {
			writer.beginObject();
			rail.save(writer);
			writer.endObject();
		}
		writer.endArray();
		
		writer.endObject();
	}
}
