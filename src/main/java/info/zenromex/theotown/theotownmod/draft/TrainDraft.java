/*
 * Train draft adds only a capacity to the inherited frames.
 */
package info.zenromex.theotown.theotownmod.draft;

public final class TrainDraft extends ViewportDraft {
	public int capacity;
}
