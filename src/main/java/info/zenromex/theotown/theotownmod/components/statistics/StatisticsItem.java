package info.zenromex.theotown.theotownmod.components.statistics;

import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Color;

/**
 * One value that DefaultStatistics records each day, identified by its tag in the saved data.
 */
public interface StatisticsItem {

	/**
	 * Called once before evaluate with the city the value is taken from.
	 */
	public void bind(City city);

	public int evaluate();

	public Color getColor();

	/**
	 * @return string resource id of the displayed name
	 */
	public int getNameId();

	public String getTag();
}
