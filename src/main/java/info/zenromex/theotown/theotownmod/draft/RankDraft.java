/*
 * Holds a rank's xp, award, achievement id and ordinal number.
 */
package info.zenromex.theotown.theotownmod.draft;

public final class RankDraft extends ViewportDraft {
	public int xp, award;
	public String achievementId;
	public int ordinal;	
}
