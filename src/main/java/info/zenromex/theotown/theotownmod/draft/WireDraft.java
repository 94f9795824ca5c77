/*
 * Holds a wire's prices, spacing and maximum spacing, width and height.
 */
package info.zenromex.theotown.theotownmod.draft;

public final class WireDraft extends ViewportDraft {
	public int price, monthlyPrice, spacing, maxSpacing, width, height;
}
