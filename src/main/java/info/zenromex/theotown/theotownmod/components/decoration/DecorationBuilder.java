/*
 * Holds a city and a list of decorators as public, unvalidated fields.
 */
package info.zenromex.theotown.theotownmod.components.decoration;

import info.zenromex.theotown.theotownmod.map.City;

import java.util.List;

public final class DecorationBuilder {
	
	public City city;
	public List<Decorator> decorators;
	
}
