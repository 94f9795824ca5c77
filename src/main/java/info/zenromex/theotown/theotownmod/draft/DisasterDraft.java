/*
 * Disaster draft adds no fields and carries only the common Draft data.
 */
package info.zenromex.theotown.theotownmod.draft;

public final class DisasterDraft extends Draft {
	
}
