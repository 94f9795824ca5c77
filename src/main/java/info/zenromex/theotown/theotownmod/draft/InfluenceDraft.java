/*
 * Influence draft carries a single int array, its induce vector.
 */
package info.zenromex.theotown.theotownmod.draft;

public final class InfluenceDraft extends Draft {
	public int[] induceVector;
}
