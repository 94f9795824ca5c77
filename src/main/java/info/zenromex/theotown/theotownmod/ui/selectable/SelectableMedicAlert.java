/*
 * Medic variant of SelectableAlert: it stamps a fixed id on the inherited draft, and it gives the
 * base a fresh MedicAlertTool and its own preview frame.
 */
package info.zenromex.theotown.theotownmod.ui.selectable;

import info.zenromex.theotown.theotownmod.draft.BuildingType;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.tools.AlertTool;
import info.zenromex.theotown.theotownmod.tools.MedicAlertTool;

public final class SelectableMedicAlert extends SelectableAlert {

    public SelectableMedicAlert(City city) {
        super(city);
        draft.id = "$alert_medic00";
    }

    @Override
    protected final AlertTool getAlertTool() {
        return new MedicAlertTool();
    }

    @Override
    protected final int getPreviewFrame() {
        return Resources.FRAME_LOCATE_MEDIC_ALERT;
    }

    @Override
    public final boolean isUnlocked() {
        // The entry is unlocked only once the city holds at least one MEDIC building; an empty
        // list keeps it locked.
        return !city.buildings.getBuildingsOfType(BuildingType.MEDIC).isEmpty();
    }
}
