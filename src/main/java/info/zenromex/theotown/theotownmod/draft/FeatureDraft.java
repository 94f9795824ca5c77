/*
 * Describes a purchasable feature and how it becomes unlocked. A feature counts as unlocked when
 * it is purchased itself or when any draft in unlockedBy reports unlocked; for another
 * FeatureDraft that check repeats along its own unlockedBy chain.
 */
package info.zenromex.theotown.theotownmod.draft;

import info.zenromex.theotown.theotownmod.GameHandler;

public final class FeatureDraft extends ViewportDraft {
	public String sku, event;
	public String token;
	public int ingameMoney, time;
	public int diamonds;
	public int priceDiamonds;
	public int microPrice;
	public boolean isFinal;
	public boolean consumable;
	public boolean cityBound;
	public boolean buyable;
	public String currencyCode, formattedPrice = "?", transactionIdentifier;
	public String[] unlocksIds;
	public FeatureDraft[] unlocks, unlockedBy;
	
	public boolean isPurchased() {
		// A non-null token counts as purchased without asking GameHandler.
		return token != null || GameHandler.getInstance().isFeatureBought(this);
	}
	
	public FeatureDraft getUnlockedReason() {
		if (isPurchased())
			return this;
		if (unlockedBy == null)
			return null;
		// Returns the first unlocker in array order; each entry must be non-null.
		for (int i = 0; i < unlockedBy.length; i++)
			if (unlockedBy[i].isUnlocked())
				return unlockedBy[i];
		return null;
	}
	
	@Override
	public boolean isUnlocked() {
		return getUnlockedReason() != null;
	}
}
