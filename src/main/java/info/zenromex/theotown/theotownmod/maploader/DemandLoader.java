/*
 * Loads and saves the city's demand component under the "demand" tag. A missing section installs a
 * default DefaultDemand, and a braced one is parsed by the DefaultDemand reader constructor.
 * Saving writes three flat arrays of nine floats each: demands, offset and multiplier.
 */
package info.zenromex.theotown.theotownmod.maploader;

import info.zenromex.theotown.theotownmod.components.DefaultDemand;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;
import info.zenromex.theotown.theotownmod.util.json.JsonWriter;

import java.io.IOException;

public final class DemandLoader extends ComponentLoader
{

	@Override
	public final String getTag()
	{
		return "demand";
	}
	
	@Override
	public final City loadNoSource(City city)
	{
		city.applyComponent(new DefaultDemand());
		return city;
	}
	
	@Override
	public final City loadTag(JsonReader reader, City city) throws IOException
	{
		reader.beginObject();
		city.applyComponent(new DefaultDemand(reader));
		reader.endObject();
		return city;
	}

	@Override
	public final void saveTag(JsonWriter writer, City city) throws IOException
	{
		writer.beginObject();
		DefaultDemand demandComponent = (DefaultDemand) city.components[CityComponent.TYPE_DEMAND];
		
		writer.name("demands");
		writer.beginArray();
		
		// Demands are flattened zone by zone with three levels each, so residential fills entries
		// 0 to 2, commercial 3 to 5 and industrial 6 to 8; for example, commercial level 1 lands
		// at index 4.
		float[][] demands = { demandComponent.residential, demandComponent.commercial, demandComponent.industrial };
		
		for (int zone = 0; zone < 3; zone++)
		{
			float[] zoneDemands = demands[zone];
			for (int level = 0; level < 3; level++)
				writer.value(zoneDemands[level]);
		}
		
		writer.endArray();
		writer.name("offset");
		writer.beginArray();

		// Offset and multiplier are written as nine entries each, so both arrays must hold at
		// least nine values.
		for (int i = 0; i < 9; i++)
			writer.value(demandComponent.offset[i]);
		
		writer.endArray();
		writer.name("multiplier");
		writer.beginArray();
		
		for (int i = 0; i < 9; i++)
			writer.value(demandComponent.multiplier[i]);
		
		writer.endArray();
		writer.endObject();
	}
}
