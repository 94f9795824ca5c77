/*
 * Describes a building upgrade: its costs, supply needs, aspect arrays, animation spots, influence
 * vector, a parent draft and an onlyOne flag.
 */
package info.zenromex.theotown.theotownmod.draft;

import java.util.List;

public final class UpgradeDraft extends ViewportDraft {
	public int price, monthlyPrice, water, power;
	public int[] neededAspectAmount, aspectCapacity;
	public List<AnimationSpot> animationSpots;
	public int[] influenceInduceVector;
	
	public Draft parent;
	
	public boolean onlyOne;
}
