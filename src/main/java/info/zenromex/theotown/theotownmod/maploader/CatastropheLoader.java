/*
 * Reads and writes the catastrophe component under the "catastrophe" tag. The component is built
 * with a reference to the city, either fresh or from the saved object. Saving writes each active
 * disaster as a named sub-object, then the "last disaster" value.
 */
package info.zenromex.theotown.theotownmod.maploader;

import info.zenromex.theotown.theotownmod.components.DefaultCatastrophe;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.map.components.Disaster;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;
import info.zenromex.theotown.theotownmod.util.json.JsonWriter;

import java.io.IOException;

public final class CatastropheLoader extends ComponentLoader {

	@Override
	public final String getTag() {
		return "catastrophe";
	}

	@Override
	public final City loadNoSource(City city) {
		city.applyComponent(new DefaultCatastrophe(city));
		return city;
	}

	@Override
	public final City loadTag(JsonReader reader, City city) throws IOException {
		reader.beginObject();
		// The object braces are consumed here, so the DefaultCatastrophe reader constructor sees
		// only the fields inside the object.
		city.applyComponent(new DefaultCatastrophe(city, reader));
		reader.endObject();
		return city;
	}

	@Override
	public final void saveTag(JsonWriter writer, City city) throws IOException {
		writer.beginObject();
		
		DefaultCatastrophe catastrophe = (DefaultCatastrophe) city.components[CityComponent.TYPE_CATASTROPHE];
		// The disasters and disasterTags lists are read in parallel by index, so the tag at
		// position i names the disaster at position i. Only active disasters are written, and
		// inactive ones leave no entry.
		for (int i = 0; i < catastrophe.disasters.size(); i++) {
			Disaster disaster = catastrophe.disasters.get(i);
			String tag = catastrophe.disasterTags.get(i);
			if (disaster.isActive()) {
				writer.name(tag);
				writer.beginObject();
				disaster.save(writer);
				writer.endObject();
			}
		}
		// The "last disaster" value is written after the disaster entries in every save, whether
		// or not any disaster is active.
		writer.name("last disaster").value(catastrophe.lastDisaster);

		writer.endObject();
	}

}
