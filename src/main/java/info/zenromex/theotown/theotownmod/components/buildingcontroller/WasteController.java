/*
 * Production controller for coverage aspect 3, accumulating into building aspect field 0; all
 * logic is inherited.
 */
package info.zenromex.theotown.theotownmod.components.buildingcontroller;

import info.zenromex.theotown.theotownmod.components.coverage.CoverageCalculator;
import info.zenromex.theotown.theotownmod.map.City;

public final class WasteController extends ProductionAspectController {
	public WasteController(City city, CoverageCalculator coverageCalculator) {
		super(city, coverageCalculator, 3, 0);
	}
}
