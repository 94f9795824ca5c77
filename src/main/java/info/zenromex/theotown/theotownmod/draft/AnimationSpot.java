/*
 * Places an AnimationDraft at an x, y position with a shift and flags; the constructor only stores
 * its arguments.
 */
package info.zenromex.theotown.theotownmod.draft;

public final class AnimationSpot {
	public AnimationDraft draft;
	public int x, y, shift, flags;
	
	public AnimationSpot(AnimationDraft draft, int x, int y, int shift, int flags) {
		this.draft = draft;
		this.x = x;
		this.y = y;
		this.shift = shift;
		this.flags = flags;
	}
}
