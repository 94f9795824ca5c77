/*
 * Holds a bus stop's size, capacity, build and monthly price, and influence vector.
 */
package info.zenromex.theotown.theotownmod.draft;

public final class BusStopDraft extends ViewportDraft {
	public int width, height, capacity, price, monthlyPrice;
	public int[] influenceInduceVector;
}
