/*
 * Base for one disaster. bind caches the city, its date component and a new CityModifier, so bind
 * must run before subclasses use those fields. Subclasses implement triggering, optionally at a
 * tile, plus activity, update, JSON save and load, and auto-enabling. Drawing and prepare do
 * nothing by default.
 */
package info.zenromex.theotown.theotownmod.map.components;

import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.modifier.CityModifier;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;
import info.zenromex.theotown.theotownmod.util.json.JsonWriter;

import java.io.IOException;

public abstract class Disaster {
	protected City city;
	protected Date date;
	protected CityModifier modifier;

	public void bind(City city) {
		this.city = city;
		// Casts whatever sits in the date slot, so the city's components array must hold a Date
		// there before bind.
		date = (Date) city.components[CityComponent.TYPE_DATE];
		modifier = new CityModifier(city);
	}

	public abstract boolean issue();

	public abstract boolean issue(int x, int y);

	public abstract boolean isActive();

	public abstract void update();

	public void draw(Engine e) {
	}

	public abstract void save(JsonWriter writer) throws IOException;
	
	public abstract void load(JsonReader reader) throws IOException;
	
	public abstract boolean isAutoEnabled();
	
	public void prepare() {}

	/**
	 * Starts false; subclasses can set it but nothing here clears it.
	 */
	protected boolean silent = false;
	
	public final boolean isSilent() {
		return silent;
	}
	
	/**
	 * marks this disaster as silent
	 */
	protected final void setSilent() {
		silent = true;
	}
}
