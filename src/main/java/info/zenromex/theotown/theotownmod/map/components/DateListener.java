/*
 * Daily tick callback; CityComponent implements it to start its workers.
 */
package info.zenromex.theotown.theotownmod.map.components;

public interface DateListener {
	public void nextDay();
}
