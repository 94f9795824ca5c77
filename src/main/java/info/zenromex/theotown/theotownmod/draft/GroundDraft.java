/*
 * Describes a ground type: index, water and auto-build flags, edge and border frame arrays, and
 * map colors for normal and winter.
 */
package info.zenromex.theotown.theotownmod.draft;

import info.zenromex.theotown.theotownmod.stapel2d.drawing.Color;

public final class GroundDraft extends ViewportDraft {
	public int index;
	public boolean isWater, autoBuild;
	public int[] edgeFrames, borderFrames, edgeBorderFrames;
	public Color mapColor, mapColorWinter;
}
