/*
 * Holds the speed and scale of a smoke effect.
 */
package info.zenromex.theotown.theotownmod.draft;

public final class SmokeDraft extends ViewportDraft {
	public float speed;
	public float scale;
}
