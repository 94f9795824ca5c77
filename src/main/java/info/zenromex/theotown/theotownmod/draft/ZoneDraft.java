/*
 * Zone draft holds two frame arrays: zone borders and road borders.
 */
package info.zenromex.theotown.theotownmod.draft;

public final class ZoneDraft extends Draft {
	public int[] borderFrames;
	public int[] roadBorderFrames;
}
