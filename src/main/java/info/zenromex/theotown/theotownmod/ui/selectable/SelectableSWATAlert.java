/*
 * SWAT version of the alert entries: it fixes the draft id, and it hands SelectableAlert a new
 * SWATAlertTool and the SWAT alert preview frame.
 */
package info.zenromex.theotown.theotownmod.ui.selectable;

import info.zenromex.theotown.theotownmod.draft.BuildingType;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.tools.AlertTool;
import info.zenromex.theotown.theotownmod.tools.SWATAlertTool;

public final class SelectableSWATAlert extends SelectableAlert {

    public SelectableSWATAlert(City city) {
        super(city);
        draft.id = "$alert_swat00";
    }

    @Override
    protected final AlertTool getAlertTool() {
        return new SWATAlertTool();
    }

    @Override
    protected final int getPreviewFrame() {
        return Resources.FRAME_LOCATE_SWAT_ALERT;
    }

    @Override
    public final boolean isUnlocked() {
        // The entry unlocks once the city has any SWAT building and stays locked while that list
        // is empty.
        return !city.buildings.getBuildingsOfType(BuildingType.SWAT).isEmpty();
    }
}
