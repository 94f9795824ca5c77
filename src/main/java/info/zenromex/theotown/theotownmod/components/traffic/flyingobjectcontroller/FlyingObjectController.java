package info.zenromex.theotown.theotownmod.components.traffic.flyingobjectcontroller;

import info.zenromex.theotown.theotownmod.components.traffic.FlyingTrafficHandler;
import info.zenromex.theotown.theotownmod.draft.FlyingObjectDraft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.Direction;
import info.zenromex.theotown.theotownmod.map.objects.FlyingObject;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.util.ProbabilitySelector;

import java.util.ArrayList;
import java.util.List;

/**
 * Spawns the flying objects of one kind and steers them. The flying traffic handler moves them and
 * keeps the objects list; the index of the controller in the handler is the object's controllerId.
 */
public abstract class FlyingObjectController {
	protected City city;
	protected FlyingTrafficHandler handler;
	protected int id;

	/**
	 * Flying objects of this controller that are on the map
	 */
	public final List<FlyingObject> objects = new ArrayList<>();

	protected FlyingObjectController(City city, FlyingTrafficHandler handler, int id) {
		this.city = city;
		this.handler = handler;
		this.id = id;
	}

	/**
	 * Called when the object has covered its step. Either object.flyTo(..) is called with the
	 * next step or the object is removed through the handler.
	 */
	public abstract void onTarget(FlyingObject object);

	/**
	 * Called once a day by the flying traffic handler.
	 */
	public abstract void nextDay();

	/**
	 * Picks a draft of the given flying type (0 helicopter, 1 rocket, 2 airplane), or null.
	 */
	protected static FlyingObjectDraft getDraft(int flyingType) {
		ProbabilitySelector<FlyingObjectDraft> selector = new ProbabilitySelector<>(Resources.RND);
		for (int i = 0; i < Drafts.HELICOPTERS.size(); i++) {
			FlyingObjectDraft draft = Drafts.HELICOPTERS.get(i);
			if (draft.flyingType == flyingType)
				selector.insert(draft, 1f);
		}
		return selector.selected;
	}

	/**
	 * Single direction of the next step from x, y towards tx, ty along the longer distance, or 0 at
	 * the target.
	 */
	protected static int getDirTo(int x, int y, int tx, int ty) {
		int dx = tx - x;
		int dy = ty - y;
		if (dx == 0 && dy == 0)
			return 0;
		if (Math.abs(dx) >= Math.abs(dy))
			return Direction.fromDifferential(dx, 0);
		return Direction.fromDifferential(0, dy);
	}
}
