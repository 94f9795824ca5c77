/*
 * Base for drafts that carry an int array of frames.
 */
package info.zenromex.theotown.theotownmod.draft;

public class ViewportDraft extends Draft {
	public int[] frames;
}
