/*
 * Police counterpart of the other alert entries: it gives the inherited draft a fixed id, and it
 * supplies a new PoliceAlertTool and the police alert frame to SelectableAlert.
 */
package info.zenromex.theotown.theotownmod.ui.selectable;

import info.zenromex.theotown.theotownmod.draft.BuildingType;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.tools.AlertTool;
import info.zenromex.theotown.theotownmod.tools.PoliceAlertTool;

public final class SelectablePoliceAlert extends SelectableAlert {

    public SelectablePoliceAlert(City city) {
        super(city);
        draft.id = "$alert_police00";
    }

    @Override
    protected final AlertTool getAlertTool() {
        return new PoliceAlertTool();
    }

    @Override
    protected final int getPreviewFrame() {
        return Resources.FRAME_LOCATE_POLICE_ALERT;
    }

    @Override
    public final boolean isUnlocked() {
        // The entry stays locked until at least one POLICE building exists in the city.
        return !city.buildings.getBuildingsOfType(BuildingType.POLICE).isEmpty();
    }

}
