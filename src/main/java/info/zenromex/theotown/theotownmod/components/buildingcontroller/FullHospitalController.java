/*
 * Overloaded-aspect controller that watches aspect index 2 only.
 */
package info.zenromex.theotown.theotownmod.components.buildingcontroller;

public class FullHospitalController extends AbstractOverloadedAspectController {
	public FullHospitalController() {
		super();
		addAspect(2);
	}
}
