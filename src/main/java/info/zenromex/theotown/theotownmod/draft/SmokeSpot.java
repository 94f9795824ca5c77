/*
 * Places a SmokeDraft at an x, y position; the constructor just stores them.
 */
package info.zenromex.theotown.theotownmod.draft;

public final class SmokeSpot {
	public SmokeDraft draft;
	public int x, y;
	
	public SmokeSpot(SmokeDraft draft, int x, int y) {
		this.draft = draft;
		this.x = x;
		this.y = y;
	}
}
