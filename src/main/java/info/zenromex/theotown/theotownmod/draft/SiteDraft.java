package info.zenromex.theotown.theotownmod.draft;

/**
 * A draft that represents a construction.
 *
 */
public final class SiteDraft extends ViewportDraft {
	
}
