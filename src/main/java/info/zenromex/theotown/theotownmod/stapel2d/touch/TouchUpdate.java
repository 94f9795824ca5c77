/*
 * Holds one update's added and removed touch point; either may be null.
 */
package info.zenromex.theotown.theotownmod.stapel2d.touch;

public final class TouchUpdate {
	public TouchPoint add;
	public TouchPoint remove;

	public TouchUpdate(TouchPoint add, TouchPoint remove) {
		this.add = add;
		this.remove = remove;
	}
}
