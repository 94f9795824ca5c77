/*
 * Gives a building's waterWaste when it has water, and -1 otherwise. HealthHappiness reads this
 * stored value.
 */
package info.zenromex.theotown.theotownmod.components.management.attribute;

public class WaterPollutionAttribute extends Attribute {

	public WaterPollutionAttribute() {
		super(false, 0);
	}

	@Override
	public final float evaluate(HappinessContext context) {
		return context.building != null && context.building.hasWater ? context.building.waterWaste : -1;
	}

}
