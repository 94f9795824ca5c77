/*
 * Abstract city component returning demand as floats for residential, commercial and industrial
 * levels, and for a building by type and level.
 */
package info.zenromex.theotown.theotownmod.map.components;

public abstract class Demand extends CityComponent {

	abstract public float getResidential(int level);

	abstract public float getCommercial(int level);

	abstract public float getIndustrial(int level);

	abstract public float getBuildingDemand(int type, int level);

	@Override
	public final int getType() {
		return TYPE_DEMAND;
	}
}
