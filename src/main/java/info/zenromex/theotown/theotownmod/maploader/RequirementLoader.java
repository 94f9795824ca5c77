/*
 * Loads and saves the requirement component under the "requirement" tag. Loading delegates to
 * DefaultRequirement's reader constructor, and saving writes the unlocked drafts from slot 11. The
 * saved key must match what that constructor reads.
 */
package info.zenromex.theotown.theotownmod.maploader;

import info.zenromex.theotown.theotownmod.components.DefaultRequirement;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;
import info.zenromex.theotown.theotownmod.util.json.JsonWriter;

import java.io.IOException;

public final class RequirementLoader extends ComponentLoader {
	
	@Override
	public final String getTag() {
		return "requirement";
	}

	@Override
	public final City loadNoSource(City city) {
		city.applyComponent(new DefaultRequirement());
		
		return city;
	}
	
	@Override
	public final City loadTag(JsonReader reader, City city) throws IOException {
		reader.beginObject();
		city.applyComponent(new DefaultRequirement(reader));
		reader.endObject();
		
		return city;
	}

	@Override
	public final void saveTag(JsonWriter writer, City city) throws IOException {
		writer.beginObject();
		// Slot 11 must hold a DefaultRequirement.
		DefaultRequirement requirement = (DefaultRequirement)city.components[11];
		
		writer.name("unlocked drafts");
		writer.beginArray();
		// Only each unlocked draft's id is written, in list order, as a plain string array.
		for(int i = 0; i < requirement.unlockedDrafts.size(); i++) {
			writer.value(requirement.unlockedDrafts.get(i).id);
		}
		writer.endArray();
		
		writer.endObject();
	}
}
