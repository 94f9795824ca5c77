/*
 * Base type for decorators. canDecorate filters buildings, and decorate tries to place something
 * near them through the CityModifier that each decorator builds for its city.
 */
package info.zenromex.theotown.theotownmod.components.decoration;

import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.modifier.CityModifier;
import info.zenromex.theotown.theotownmod.map.objects.Building;

public abstract class Decorator {
	
	protected City city;
	protected CityModifier modifier;
	
	public Decorator(City city) {
		this.city = city;
		this.modifier = new CityModifier(city);
	}
	
	public abstract boolean canDecorate(Building building);
	public abstract boolean decorate(Building building);
	
}
