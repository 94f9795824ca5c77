/*
 * Ship draft adds only a length to the inherited frames.
 */
package info.zenromex.theotown.theotownmod.draft;

public final class ShipDraft extends ViewportDraft {
	public int length;
}
