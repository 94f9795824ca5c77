/*
 * Loads and saves the population component under the "people" tag. Loading delegates to
 * DefaultPeople's reader constructor, while saving writes the fields directly, so the key names
 * here must match what that constructor reads.
 */
package info.zenromex.theotown.theotownmod.maploader;

import info.zenromex.theotown.theotownmod.components.DefaultPeople;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;
import info.zenromex.theotown.theotownmod.util.json.JsonWriter;

import java.io.IOException;

public final class PeopleLoader extends ComponentLoader {
	
	@Override
	public final String getTag() {
		return "people";
	}

	@Override
	public final City loadNoSource(City city) {
		city.applyComponent(new DefaultPeople());
		
		return city;
	}
	
	@Override
	public final City loadTag(JsonReader reader, City city) throws IOException {
		reader.beginObject();
		city.applyComponent(new DefaultPeople(reader));
		reader.endObject();
		
		return city;
	}

	@Override
	public final void saveTag(JsonWriter writer, City city) throws IOException {
		writer.beginObject();
		// Slot 9 must hold a DefaultPeople.
		DefaultPeople people = (DefaultPeople)city.components[9];
		
		// Writes keys level0, level1 and level2, one count per population level.
		for(int i = 0; i < 3; i++)
			writer.name("level" + i).value(people.people[i]);
		
		// Written as a three-element array in level order rather than as named keys.
		writer.name("needed space");
		writer.beginArray();
		for(int i = 0; i < 3; i++)
			writer.value(people.peopleNeededSpace[i]);
		writer.endArray();
		
		writer.endObject();
	}
}
