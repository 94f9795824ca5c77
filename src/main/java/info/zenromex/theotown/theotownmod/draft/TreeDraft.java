/*
 * Holds frames per tree, an auto-build flag and an influence vector.
 */
package info.zenromex.theotown.theotownmod.draft;

public final class TreeDraft extends ViewportDraft {
	public int framesPerTree;
	public boolean autoBuild;
	public int[] influenceInduceVector;
}
