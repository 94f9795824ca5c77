/*
 * Overloaded-aspect controller that watches aspect indices 0 and 1; a negative need on either one
 * qualifies.
 */
package info.zenromex.theotown.theotownmod.components.buildingcontroller;

public class FullSchoolController extends AbstractOverloadedAspectController {
	
	public FullSchoolController() {
		super();
		addAspect(0);
		addAspect(1);
	}
}
