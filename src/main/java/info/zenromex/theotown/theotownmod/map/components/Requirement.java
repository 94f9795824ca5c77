/*
 * Abstract city component of type 11 that reports whether there is a new rank or a newly unlocked
 * draft, and returns that draft.
 */
package info.zenromex.theotown.theotownmod.map.components;

import info.zenromex.theotown.theotownmod.draft.Draft;

public abstract class Requirement extends CityComponent {

	@Override
	public final int getType() {
		return 11;
	}

	public abstract boolean hasNewRank();

	public abstract boolean hasNewUnlockedDraft();

	public abstract Draft getNewUnlockedDraft();

}
