/*
 * Describes a car: its speed, capacity, flags and list of CarAnimationSpots.
 */
package info.zenromex.theotown.theotownmod.draft;

import java.util.List;

public final class CarDraft extends ViewportDraft {
	public float speed;
	public int capacity;
	public int flags;
	public List<CarAnimationSpot> animationSpots;
}
