/*
 * A command that builds nothing and returns a null result; DefaultManagement adds it with weight 1
 * to every draw, so some cycles change nothing and record no result.
 */
package info.zenromex.theotown.theotownmod.components.management;

import info.zenromex.theotown.theotownmod.components.BuildCommandResult;
import info.zenromex.theotown.theotownmod.components.decoration.DecorationBuilder;
import info.zenromex.theotown.theotownmod.components.management.attribute.HappinessCalculator;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.modifier.CityModifier;

public final class EmptyBuildCommand extends BuildCommand {

	public EmptyBuildCommand(City city, HappinessCalculator happinessCalculator, CityModifier modifier,
			DecorationBuilder decorationBuilder) {
		super(city, happinessCalculator, modifier, decorationBuilder);
	}

	@Override
	public final BuildCommandResult run() {
		return null;
	}

}
