/*
 * Presents a RailDraft in the selector. It draws its own fixed 32 by 22 preview from the world
 * image and reports the price and monthly price stored in the draft. Selecting it applies the tool
 * that ToolResolver builds for that draft.
 */
package info.zenromex.theotown.theotownmod.ui.selectable;

import info.zenromex.theotown.theotownmod.draft.Draft;
import info.zenromex.theotown.theotownmod.draft.RailDraft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Image;
import info.zenromex.theotown.theotownmod.tools.ToolResolver;

public final class SelectableRailDraft extends SelectableDraft {

    private RailDraft draft;

    public SelectableRailDraft(City city, RailDraft draft) {
        super(city);
        this.draft = draft;
    }

    @Override
    public final void drawPreview(Engine e, int x, int y) {
        Image iw = Resources.IMAGE_WORLD;

        int frame = draft.frames[5];

        // The preview is greyed only when the entry has a requirement and is not unlocked.
        // Transparency and dark grey are set before any drawing, and the lock is drawn on top
        // afterwards.
        boolean grey = hasRequirement() && !isUnlocked();

        if (grey) {
            e.setTransparency(50);
            e.setColor(Colors.DARK_GREY);
        }

        // Rails that are not on the ground first get their first pile frame drawn at the base line
        // y + 24. The track drawn next is raised by pileHeight so it sits on that pile.
        if (!draft.onGround)
            e.drawImage(iw, x + iw.getHandleX(frame), y + 8 + 16, draft.pileFrames[0]);
        e.drawImage(iw, x + iw.getHandleX(frame), y + 8 + 16 - draft.pileHeight, frame);
        // The frame 16 places after the track frame is drawn at the same position, as a second
        // layer over it.
        e.drawImage(iw, x + iw.getHandleX(frame), y + 8 + 16 - draft.pileHeight, frame + 16);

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
        return 22;
    }

    @Override
    public final int getPreviewWidth() {
        return 32;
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
