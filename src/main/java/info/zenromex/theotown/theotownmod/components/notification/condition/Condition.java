/*
 * Base for conditions bound to one city: subclasses supply evaluate, and those with state override
 * load and save.
 */
package info.zenromex.theotown.theotownmod.components.notification.condition;

import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.components.AbstractCondition;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;
import info.zenromex.theotown.theotownmod.util.json.JsonWriter;

import java.io.IOException;

public abstract class Condition implements AbstractCondition
{
	protected City city;
	
	public Condition(City city)
	{
		this.city = city;
	}
	
	public abstract boolean evaluate();
	
	public final City getCity()
	{
		return city;
	}
	
	
	/**
	 * Skips each remaining value, so the reader stops at the end of the current object and the
	 * caller can close it.
	 */
	public void load(JsonReader reader) throws IOException
	{
		while (reader.hasNext())
			reader.skipValue();
	}
	
	public void save(JsonWriter writer) throws IOException
	{
		
	}
}
