/*
 * Pressure draft holds three float arrays: tolerances, weights and neutrals.
 */
package info.zenromex.theotown.theotownmod.draft;

public final class PressureDraft extends Draft {
	public float[] tolerances;
	public float[] weights;
	public float[] neutrals;
}
