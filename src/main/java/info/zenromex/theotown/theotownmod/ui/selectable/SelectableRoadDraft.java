/*
 * Presents a RoadDraft in the selector. The preview draws one tile per unit of the road's width,
 * and the preview size grows with that width. Price and monthly price come from the draft.
 * Selecting applies the tool that ToolResolver builds for the draft.
 */
package info.zenromex.theotown.theotownmod.ui.selectable;

import info.zenromex.theotown.theotownmod.draft.BuildingDraft;
import info.zenromex.theotown.theotownmod.draft.Draft;
import info.zenromex.theotown.theotownmod.draft.RoadDraft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Image;
import info.zenromex.theotown.theotownmod.tools.ToolResolver;

public final class SelectableRoadDraft extends SelectableDraft {

    private RoadDraft draft;

    public SelectableRoadDraft(City city, RoadDraft draft) {
        super(city);
        this.draft = draft;
    }

    @Override
    public final void drawPreview(Engine e, int x, int y) {
        Image iw = Resources.IMAGE_WORLD;
        boolean grey = hasRequirement() && !isUnlocked();
        if (grey) {
            e.setTransparency(50);
            e.setColor(Colors.DARK_GREY);
        }

        // Tiles are drawn from the highest index down to 0. A higher index sits further right and
        // higher up, so lower indices are drawn over it.
        for (int i = draft.width - 1; i >= 0; i--) {
            int frame = draft.frames[5];
            // On one-way roads, indices from width/2 upward use frame index 37 instead of 5. For
            // width 3 that is indices 1 and 2.
            if (draft.oneWay && i >= draft.width / 2)
                frame = draft.frames[37];
            // For odd widths above 1, the middle tile shows the first frame of the first
            // decoration building, but only if that id is in Drafts.ALL. Width 3 gives middle
            // index 1.
            if (draft.width > 1 && (draft.width % 2 == 1) && i == draft.width / 2 && !draft.decorationBuildingIds.isEmpty()) {
                String id = draft.decorationBuildingIds.get(0);
                if (Drafts.ALL.containsKey(id)) {
                    BuildingDraft buildingDraft = (BuildingDraft) Drafts.ALL.get(id);
                    frame = buildingDraft.frames[0];
                }
            }
            e.drawImage(iw, x + iw.getHandleX(frame) + ((32) * i) / 2, y + ((16) * (2 - i + draft.width)) / 2, frame);
        }

        if (grey)
            drawLock(e, x, y, getPreviewWidth(), getPreviewHeight());
    }

    @Override
    public final Draft getDraft() {
        return draft;
    }

    @Override
    public final int getMonthlyPrice() {
        return draft.monthlyPrice;
    }

    @Override
    public final int getPreviewHeight() {
        // For example, width 2 gives a preview 40 high, with the width below giving 48.
        return ((draft.width + 3) * 16) / 2;
    }

    @Override
    public final int getPreviewWidth() {
        return ((draft.width + 1) * 32) / 2;
    }

    @Override
    public final int getPrice() {
        return draft.price;
    }

    @Override
    public final void select() {
        super.select();
        city.applyComponent(new ToolResolver(city).resolve(draft));
    }

}
