/*
 * Crane draft adds nothing beyond the frames inherited from ViewportDraft.
 */
package info.zenromex.theotown.theotownmod.draft;

public final class CraneDraft extends ViewportDraft {
	
}
