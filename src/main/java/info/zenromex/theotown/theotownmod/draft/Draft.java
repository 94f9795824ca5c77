/*
 * Base of every draft: an id, display strings, an optional requirement and flags. Equality and
 * hashing use the id alone, so drafts of different classes with the same id count as equal.
 */
package info.zenromex.theotown.theotownmod.draft;

import info.zenromex.theotown.theotownmod.draft.requirement.DraftRequirement;

public class Draft {
	public String id, author, type;
	/**
	 * The draft title that will be shown in the user interface
	 */
	public String title;
	public DraftRequirement requirement;
	public String text;
	public boolean dev, hidden, premium, plugin;
	
	public int soundClick = -1;
	
	public boolean isUnlocked;
	
	@Override
	public boolean equals(Object object) {
		if (object instanceof Draft) {
			// Both id fields must be non-null here, or this call throws.
			return id.equals(((Draft)object).id);
		} else {
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		return id.hashCode();
	}
	
	@Override
	public String toString() {
		return id + " (" + getClass().getSimpleName() + ")";
	}
	
	public final boolean hasRequirement() {
		return requirement != null;
	}
	
	/**
	 * A draft without a requirement always counts as unlocked; otherwise the isUnlocked field
	 * decides.
	 */
	public boolean isUnlocked() {
		return requirement == null || isUnlocked;
	}
	
	/**
	 * Strips every dollar sign from the id, e.g. "$park01" becomes "park01"; the pattern escapes $
	 * because replaceAll takes a regex.
	 */
	public final String getUnifiedId() {
		return id.replaceAll("\\$", "");
	}
}
