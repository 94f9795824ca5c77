/*
 * Offers a bus stop draft as a selectable, priced directly from the draft and previewed with the
 * bus stop icon. Selecting runs the base callback and then applies a new BusStopTool for this
 * draft to the city, so each selection creates a fresh tool.
 */
package info.zenromex.theotown.theotownmod.ui.selectable;

import info.zenromex.theotown.theotownmod.draft.BusStopDraft;
import info.zenromex.theotown.theotownmod.draft.Draft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.tools.BusStopTool;

/**
 * Bus stop
 */

public final class SelectableBusStopDraft extends SelectableDraft {

    private BusStopDraft draft;

    public SelectableBusStopDraft(City city, BusStopDraft draft) {
        super(city);
        this.draft = draft;
    }

    @Override
    public final Draft getDraft() {
        return draft;
    }

    @Override
    public final int getPrice() {
        // The price is read straight from the draft instead of going through the city's budget.
        return draft.price;
    }

    @Override
    protected final int getPreviewFrame() {
        return Resources.ICON_BUS_STOP;
    }

    @Override
    public final void select() {
        super.select();
        BusStopTool ut = new BusStopTool(draft);
        city.applyComponent(ut);
    }

}
