/*
 * Loads and saves the city's date component under the "date" tag. A missing section installs a
 * fresh DefaultDate, while a braced section is handed to the DefaultDate reader constructor
 * between beginObject and endObject. Saving takes the component from the city's component array
 * and writes its day, month, year, absolute day, speed, animation timing and day part.
 */
package info.zenromex.theotown.theotownmod.maploader;

import info.zenromex.theotown.theotownmod.components.DefaultDate;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;
import info.zenromex.theotown.theotownmod.util.json.JsonWriter;

import java.io.IOException;

/**
 * @see DefaultDate
 */
public final class DateLoader extends ComponentLoader
{
	
	@Override
	public final String getTag()
	{
		return "date";
	}
	
	@Override
	public final City loadNoSource(City city)
	{
		city.applyComponent(new DefaultDate());
		return city;
	}
	
	@Override
	public final City loadTag(JsonReader reader, City city) throws IOException
	{
		reader.beginObject();
		city.applyComponent(new DefaultDate(reader));
		reader.endObject();
		return city;
	}

	@Override
	public final void saveTag(JsonWriter writer, City city) throws IOException
	{
		writer.beginObject();
		
		// The cast throws ClassCastException if the TYPE_DATE slot holds another component type.
		DefaultDate dateComponent = (DefaultDate) city.components[CityComponent.TYPE_DATE];
		writer.name("day").value(dateComponent.day);
		writer.name("month").value(dateComponent.month);
		writer.name("year").value(dateComponent.year);
		writer.name("absolute day").value(dateComponent.absoluteDay);
		writer.name("speed").value(dateComponent.speed);
		writer.name("animation time").value(dateComponent.animationTime);
		writer.name("animation time delta").value(dateComponent.animationTimeDelta);
		writer.name("day part").value(dateComponent.dayPart);
		
		writer.endObject();
	}
}
