/*
 * Loads and saves the city's management component under the "management" tag. With no stored data
 * a fresh DefaultManagement is applied; otherwise one is read from the tag's object. Saving has
 * the component in the TYPE_MANAGEMENT slot write itself inside an object.
 */
package info.zenromex.theotown.theotownmod.maploader;

import info.zenromex.theotown.theotownmod.components.management.DefaultManagement;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;
import info.zenromex.theotown.theotownmod.util.json.JsonWriter;

import java.io.IOException;

public final class ManagementLoader extends ComponentLoader {
	
	@Override
	public final String getTag() {
		return "management";
	}

	@Override
	public final City loadNoSource(City city) {
		city.applyComponent(new DefaultManagement());
		
		return city;
	}
	
	@Override
	public final City loadTag(JsonReader reader, City city) throws IOException {
		reader.beginObject();
		// The constructor receives the city as well as the reader.
		city.applyComponent(new DefaultManagement(reader, city));
		reader.endObject();
		
		return city;
	}

	@Override
	public final void saveTag(JsonWriter writer, City city) throws IOException {
		writer.beginObject();
		((DefaultManagement)city.components[CityComponent.TYPE_MANAGEMENT]).save(writer);
		writer.endObject();
	}
}
