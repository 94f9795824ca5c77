/*
 * Converts between absolute screen positions and isometric tile coordinates using the view centre,
 * a shift and a per-axis scale, and the iso-to-abs and abs-to-iso formulas undo each other. Tiles
 * are 32 wide and 16 high. For example, with scale 1, shift 0 and an 800x600 view, tile (2, 1)
 * maps to (448, 308), and that point maps back to 2 and 1.
 */
package info.zenromex.theotown.theotownmod.map;

import info.zenromex.theotown.theotownmod.stapel2d.util.ScreenRect;

public final class IsoConverter {
    /**
     * Must be assigned before any conversion, since the constructor leaves it null.
     */
    public ScreenRect view;

    public float absShiftX, absShiftY;
    public float absScaleX, absScaleY;

    public IsoConverter() {
        this.absShiftX = 0;
        this.absScaleX = 1;
        this.absScaleY = 1;
    }

    public final float absToIsoX(float x, float y) {
        return ((x - view.width / 2) / absScaleX - absShiftX) / 32f + ((y - view.height / 2) / absScaleY - absShiftY) / 16f;
    }

    /**
     * The cast truncates toward zero instead of flooring, so negative fractional results move up
     * toward zero.
     */
    public final int absToIsoX(int x, int y) {
        return (int) (((x - view.width / 2) / absScaleX - absShiftX) / 32f + ((y - view.height / 2) / absScaleY - absShiftY) / 16f);
    }

    public final float absToIsoY(float x, float y) {
        return ((x - view.width / 2) / absScaleX - absShiftX) / 32f - ((y - view.height / 2) / absScaleY - absShiftY) / 16f;
    }

    public final int absToIsoY(int x, int y) {
        return (int) (((x - view.width / 2) / absScaleX - absShiftX) / 32f - ((y - view.height / 2) / absScaleY - absShiftY) / 16f);
    }

    public final float isoToAbsX(float r, float t) {
        return absScaleX * (32 * (r + t) / 2 + absShiftX) + view.width / 2;
    }

    public final int isoToAbsX(int r, int t) {
        return Math.round((float) (Math.floor((32 * (r + t) / 2) * absScaleX) + Math.floor(absShiftX * absScaleX) + view.width / 2));
    }

    public final float isoToAbsY(float r, float t) {
        return absScaleY * (16 * (r - t) / 2 + absShiftY) + view.height / 2;
    }

    public final int isoToAbsY(int r, int t) {
        return Math.round((float) (Math.floor((16 * (r - t) / 2) * absScaleY) + Math.floor(absShiftY * absScaleY) + view.height / 2));
    }

    public final void setAbsScale(float absScaleX, float absScaleY) {
        this.absScaleX = absScaleX;
        this.absScaleY = absScaleY;
    }

    public final void setAbsShift(float absShiftX, float absShiftY) {
        this.absShiftX = absShiftX;
        this.absShiftY = absShiftY;
    }
}
