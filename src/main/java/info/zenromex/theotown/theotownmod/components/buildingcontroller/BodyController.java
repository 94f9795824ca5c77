/*
 * Production controller for coverage aspect 4, accumulating into building aspect field 1; all
 * logic is inherited.
 */
package info.zenromex.theotown.theotownmod.components.buildingcontroller;

import info.zenromex.theotown.theotownmod.components.coverage.CoverageCalculator;
import info.zenromex.theotown.theotownmod.map.City;

public final class BodyController extends ProductionAspectController {
	public BodyController(City city, CoverageCalculator coverageCalculator) {
		super(city, coverageCalculator, 4, 1);
	}
}
