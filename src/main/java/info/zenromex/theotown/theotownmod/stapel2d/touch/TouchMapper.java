package info.zenromex.theotown.theotownmod.stapel2d.touch;

import android.view.MotionEvent;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * A class that caches the touch events and creates a sequence of synthetical updates
 * Calling {@link #update()} always produces an update where that point can be removed.
 * In some cases we have the case that the ACTION_POINTER_UP occurs in the same update as a ACTION_POINTER_DOWN
 * In this case we have to remove a TouchPoint in one update and add another in the next one
 */
public final class TouchMapper {
	/**
	 * Live points, written by map(). Callers only see their ghosts, which update() fills in.
	 */
	private List<TouchPoint> activePoints = new ArrayList<TouchPoint>();
	private Queue<TouchPoint> newPoints = new ArrayDeque<TouchPoint>();
	private Queue<TouchPoint> removedPoints = new ArrayDeque<TouchPoint>();
	public List<TouchPoint> publicActivePoints = new ArrayList<TouchPoint>(); // publicActivePoints ALWAYS contains ghost points
	private TouchPoint newPoint, removedPoint;

	private Queue<TouchPoint> releasePoints = new ArrayDeque<TouchPoint>();

	/**
	 * The ghost is a separate clone, so callers keep a stable copy while map() goes on writing
	 * into the live point. The first finger (ACTION_DOWN) becomes the master.
	 */
	private TouchPoint addTouchPoint(int id, MotionEvent e, int pointerIndex, boolean master) {
		TouchPoint tp = new TouchPoint(id, master, e.getX(pointerIndex), e.getY(pointerIndex));
		tp.ghost = tp.clone();
		newPoints.add(tp);
		activePoints.add(tp);
		return tp;
	}

	/**
	 * The point is reported as removed by a later update(), one per call.
	 */
	private void removeTouchPoint(TouchPoint p) {
		activePoints.remove(p);
		removedPoints.add(p);
	}

	public synchronized int countActualActivePoints() {
		return activePoints.size();
	}

	public synchronized TouchUpdate getTouchUpdate() {
		return new TouchUpdate(newPoint, removedPoint);
	}

	/**
	 * Pointers are matched to active points by id. Only the pointer at the action index with
	 * ACTION_DOWN or ACTION_POINTER_DOWN creates a point, so moves of unknown pointers are
	 * ignored.
	 */
	public synchronized void map(MotionEvent e) {
		final int action = e.getActionMasked();

		for (int i = 0; i < e.getPointerCount(); i++) {
			int id = e.getPointerId(i);

			TouchPoint point = null;
			for (TouchPoint p : activePoints) 
				if (p.id == id) {
					point = p;
					break;
				}

			if (point == null) { // New touch
				if (i == e.getActionIndex()) {
					if ((action == MotionEvent.ACTION_DOWN)) {
						addTouchPoint(e.getPointerId(i), e, i, true);
					} else if ((action == MotionEvent.ACTION_POINTER_DOWN)) {
						addTouchPoint(e.getPointerId(i), e, i, false);
					}
				}
			} else { // Active touch
				float nx = e.getX(i), ny = e.getY(i);
				point.x = nx;
				point.y = ny;

				// This pointer went up or the whole gesture was cancelled
				if ((i == e.getActionIndex() && ((action == MotionEvent.ACTION_UP)||(action == MotionEvent.ACTION_POINTER_UP)))||
					(action == MotionEvent.ACTION_CANCEL)) {
					// Remove this touch point
					removeTouchPoint(point);
				}
			}
		}

		// Look for points that are not contained in the event that are previously known
		List<TouchPoint> remove = new LinkedList<TouchPoint>();
		// Drops points whose pointer id is absent from this event. They are collected first
		// because removing from activePoints while iterating it would throw
		// ConcurrentModificationException.
		for (TouchPoint p : activePoints) {
			boolean valid = false;
			for (int i = 0; (i < e.getPointerCount())&&!valid; i++) 
				if (e.getPointerId(i) == p.id)
					valid = true;

			if (!valid)
				remove.add(p);
		}
		for (TouchPoint p : remove) {
			removeTouchPoint(p);
		}
	}

	public synchronized void update() {
		// Invalidate the points that were removed in the previous update
		while (!releasePoints.isEmpty()) {
			TouchPoint old = releasePoints.remove();
			old.setLastPosition(old.x, old.y);
			old.valid = false;
		}

		// At most one point is added per update. A pending addition delays any removal, so a
		// removal is only reported in an update with no addition.
		newPoint = newPoints.isEmpty() ? null : newPoints.remove().ghost;
		removedPoint = removedPoints.isEmpty() || newPoint != null ? null : removedPoints.remove().ghost;
		// The removed ghost stays valid for this update and is invalidated at the start of the
		// next one.
		if (removedPoint != null)
			releasePoints.add(removedPoint);

		// Map all active points to their ghost
		publicActivePoints.clear();
		for (TouchPoint p : activePoints) {
			TouchPoint ghost = p.ghost;
			// Copy into the ghost before resetting the last position, so the ghost still holds the
			// previous last position.
			ghost.fillWith(p);
			p.setLastPosition(p.x, p.y);

			publicActivePoints.add(ghost);
		}
	}
}
