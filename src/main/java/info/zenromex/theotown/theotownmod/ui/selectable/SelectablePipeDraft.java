/*
 * Wraps a PipeDraft as a selectable entry. The price and the draft come straight from the wrapped
 * draft, and the pipe icon serves as the preview. Selecting the entry applies a PipeTool built on
 * that draft to the city.
 */
package info.zenromex.theotown.theotownmod.ui.selectable;

import info.zenromex.theotown.theotownmod.draft.Draft;
import info.zenromex.theotown.theotownmod.draft.PipeDraft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.tools.PipeTool;

public final class SelectablePipeDraft extends SelectableDraft {

    private PipeDraft draft;

    public SelectablePipeDraft(City city, PipeDraft draft) {
        super(city);
        this.draft = draft;
    }

    @Override
    public final Draft getDraft() {
        return draft;
    }

    @Override
    protected final int getPreviewFrame() {
        return Resources.ICON_PIPE;
    }

    @Override
    public final int getPrice() {
        return draft.price;
    }

    @Override
    public final void select() {
        // The base selection logic runs before the pipe tool is applied.
        super.select();
        city.applyComponent(new PipeTool(draft));
    }

}
