package info.zenromex.theotown.theotownmod.components.buildingcontroller;

import info.zenromex.theotown.theotownmod.components.coverage.CoverageCalculator;
import info.zenromex.theotown.theotownmod.draft.BuildingDraft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.objects.Building;

public abstract class ProductionAspectController implements BuildingController {
	/**
	 * The City itself.
	 */
	protected City city;
	/**
	 * The coverage calculator.
	 */
	private CoverageCalculator coverageCalculator;
	/**
	 * The aspect this instance manages and the building aspect field it accumulates into.
	 */
	private int coverageAspect, aspectField;
	
	/**
	 * Constructs a ProductionAspectController.
	 * @param city The City itself.
	 * @param coverageCalculator The coverage calculator.
	 * @param coverageAspect The aspect this instance manages.
	 * @param aspectField Index into the building's aspects where values are added up.
	 */
	public ProductionAspectController(City city, CoverageCalculator coverageCalculator, int coverageAspect, int aspectField) {
		this.city = city;
		this.coverageCalculator = coverageCalculator;
		this.coverageAspect = coverageAspect;
		this.aspectField = aspectField;
	}

	@Override
	public final void accept(Building building) {
		if (building.isWorking()) {
			BuildingDraft bd = building.draft;
			
			// A negative need counts as 0 and takes the capacity branch below.
			int neededAspect = Math.max(bd.neededAspectAmount[coverageAspect], 0);
			int aspectCapacity = bd.aspectCapacity[coverageAspect];
			
			int[] buildingAspects = building.aspects;
			
			if (neededAspect > 0) {
				int inUse = building.usedAspectAmount[coverageAspect];
				// Adds the need minus the amount in use, clamped to [0, capacity]. Example: field
				// 5, need 3, in use 1, capacity 6 gives min(7, 6) = 6.
				buildingAspects[aspectField] = Math.min(Math.max(buildingAspects[aspectField] + neededAspect - inUse, 0), aspectCapacity);
			} else if (aspectCapacity != -1) {
				// Only the upper bound is applied on this path.
				buildingAspects[aspectField] = Math.min(buildingAspects[aspectField] + building.usedAspectAmount[coverageAspect], aspectCapacity);

				if (!bd.randomFrame) {
					// The fill fraction picks the frame. Example: 3 of 4 with 5 frames gives
					// round(3.75) = 4. A full building gives 5, which is clamped to the last
					// frame.
					float amount = (float) building.aspects[aspectField] / (float) aspectCapacity;
					int framesNumber = bd.frames.length;
					building.frame = Math.min(Math.round(amount * framesNumber), framesNumber - 1);
				}
			}
			
		}
	}

	@Override
	public final boolean canHandle(BuildingDraft draft) {
		// Negative needs are handled too, so aspect producers and consumers both pass.
		return draft.neededAspectAmount[coverageAspect] != 0;
	}
	
	@Override
	public final void nextPass() {
	}
}
