/*
 * Takes int ids for four action-place types from IntEnum.allocate, stores the resulting shared
 * count as COUNT, and lists one locate-alert frame per type in the same order.
 */
package info.zenromex.theotown.theotownmod.components.actionplace;

import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.util.IntEnum;

public final class ActionPlaceType extends IntEnum {
	public static final int FIRE = allocate();
	public static final int POLICE = allocate();
	public static final int MEDIC = allocate();
	public static final int SWAT = allocate();
	
	/**
	 * Static initializers run in textual order, so COUNT is read before the static block resets
	 * the counter.
	 */
	public static final int COUNT = count;
	public static final int[] frame = new int[] {Resources.FRAME_LOCATE_FIRE_ALERT, Resources.FRAME_LOCATE_POLICE_ALERT,
			Resources.FRAME_LOCATE_MEDIC_ALERT, Resources.FRAME_LOCATE_SWAT_ALERT};
	
	static {
		// Reset the shared counter so the next IntEnum starts at zero
		count = 0;
	}
}
