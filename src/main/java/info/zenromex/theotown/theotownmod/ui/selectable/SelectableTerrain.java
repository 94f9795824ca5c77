/*
 * Terrain entry with two modes: water, or a specific land GroundDraft. The setDraft flag decides
 * whether select applies a TerrainTool built on the draft or one built on the water flag. The
 * preview is a single frame from the world image, sized to that frame. The price is fetched from
 * the Budget component on every call.
 */
package info.zenromex.theotown.theotownmod.ui.selectable;

import info.zenromex.theotown.theotownmod.draft.Draft;
import info.zenromex.theotown.theotownmod.draft.GroundDraft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.components.Budget;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.tools.TerrainTool;

public final class SelectableTerrain extends SelectableDraft {
    /**
     * True when draft is a land ground draft to paint with. It is false only for the water case of
     * the boolean constructor.
     */
    private boolean setDraft;
    private boolean setToWater;

    private GroundDraft draft;

    private int frame;

    public SelectableTerrain(City city, boolean water) {
        super(city);
        setToWater = water;
        // Water gets a blank GroundDraft that only carries the id. Land takes the first entry of
        // Drafts.LAND_TILES, whose id the next statement overwrites with TerrainTool's id for
        // land.
        if (setToWater) {
            draft = new GroundDraft();
        } else {
            draft = Drafts.LAND_TILES.get(0);
            setDraft = true;
        }
        draft.id = TerrainTool.getId(water);
        frame = water ? Resources.ICON_RIVER : Resources.ICON_LAND;
    }

    public SelectableTerrain(City city, GroundDraft draft) {
        super(city);
        setToWater = false;

        this.draft = draft;
        frame = draft.frames[0];
        setDraft = true;
    }

    @Override
    public final void drawPreview(Engine e, int x, int y) {
        e.drawImage(Resources.IMAGE_WORLD, x, y, 0.0F, 0.0F, 0.0F, 0.0F, frame);
    }

    @Override
    public final Draft getDraft() {
        return draft;
    }

    @Override
    public final int getPreviewHeight() {
        return Math.round(Resources.IMAGE_WORLD.getHeight(frame));
    }

    @Override
    public final int getPreviewWidth() {
        return Math.round(Resources.IMAGE_WORLD.getWidth(frame));
    }

    @Override
    public final int getPrice() {
        return ((Budget) city.components[CityComponent.TYPE_BUDGET]).getPriceForTerrain();
    }

    @Override
    public final void select() {
        super.select();
        // With setDraft the tool paints the given ground draft; otherwise it is built from the
        // water flag alone.
        if (setDraft) {
            city.applyComponent(new TerrainTool(draft));
        } else
            city.applyComponent(new TerrainTool(setToWater));
    }

}
