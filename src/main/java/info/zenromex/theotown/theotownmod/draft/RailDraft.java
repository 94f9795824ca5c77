/*
 * Holds rail prices, pile spacing, pile height and frames, ground level, on-ground flag.
 */
package info.zenromex.theotown.theotownmod.draft;

public final class RailDraft extends ViewportDraft {
	public int price, monthlyPrice, pileDistance, pileHeight, groundLevel;
	public boolean onGround;
	public int[] pileFrames;
}
