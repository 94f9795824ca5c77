/*
 * Data holder for an animation draft: its speed, additive and rotation-aware flags, and a color.
 */
package info.zenromex.theotown.theotownmod.draft;

import info.zenromex.theotown.theotownmod.stapel2d.drawing.Color;

public final class AnimationDraft extends ViewportDraft {
	public float speed;
	public boolean additive, rotationAware;
	public Color color;
}
