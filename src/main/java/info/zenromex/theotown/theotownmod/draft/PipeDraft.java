/*
 * Holds a pipe's width, height, build price and monthly price.
 */
package info.zenromex.theotown.theotownmod.draft;

public final class PipeDraft extends ViewportDraft {
	public int width, height, price, monthlyPrice;
}
