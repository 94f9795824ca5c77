/*
 * Receives an action area with its type, or notice that none remains.
 */
package info.zenromex.theotown.theotownmod.components.actionplace;

import info.zenromex.theotown.theotownmod.map.MapArea;

public interface ActionPlaceHandler {
	void notifyAction(MapArea mapArea, int type);
	void notifyNoAction();
}
