/*
 * Keeps, for each action-place type, its handlers, an active flag, a target area and a solver
 * count. A handler registered while its type is active is notified at once with the stored target.
 * When a type's solver count falls to zero, every handler of that type is told there is no action
 * and the type is marked inactive.
 */
package info.zenromex.theotown.theotownmod.components.actionplace;

import info.zenromex.theotown.theotownmod.map.MapArea;

import java.util.ArrayList;
import java.util.List;

public final class ActionPlaceController {
	public List<List<ActionPlaceHandler>> handlersPerType;
	public boolean[] isTypeActive;
	public MapArea[] targets;
	
	public int[] activeSolvers;
	
	public ActionPlaceController() {
		handlersPerType = new ArrayList<>();
		isTypeActive = new boolean[ActionPlaceType.COUNT];
		targets = new MapArea[ActionPlaceType.COUNT];
		activeSolvers = new int[ActionPlaceType.COUNT];
		for (int i = 0; i < ActionPlaceType.COUNT; i++)
			handlersPerType.add(new ArrayList<ActionPlaceHandler>());
	}
	
	public final void registerHandler(ActionPlaceHandler handler, int type) {
		handlersPerType.get(type).add(handler);
		if (isTypeActive[type])
			handler.notifyAction(targets[type], type);
	}
	
	public final void registerSolver(int type) {
		activeSolvers[type]++;
	}
	
	public final void removeActionPlace(int type) {
		for (int i = 0; i < handlersPerType.get(type).size(); i++)
			handlersPerType.get(type).get(i).notifyNoAction();
		isTypeActive[type] = false;
	}
	
	public final void unregisterSolver(int type) {
		// Pre-decrement means a count of 1 reaches 0 and clears the type; extra unregisters push
		// the count negative and clear it again.
		if (--activeSolvers[type] <= 0) {
			removeActionPlace(type);
		}
	}
}
