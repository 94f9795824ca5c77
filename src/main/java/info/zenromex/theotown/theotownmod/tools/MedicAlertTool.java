/*
 * An alert tool configured with the medic action-place type. After binding, it shows health
 * influence as its marker. Its title comes from localizing the "$alert_medic00" draft id, and its
 * icon is the medic call icon.
 */
package info.zenromex.theotown.theotownmod.tools;

import info.zenromex.theotown.theotownmod.components.actionplace.ActionPlaceType;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.components.InfluenceType;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.tools.marker.InfluenceMarker;
import info.zenromex.theotown.theotownmod.util.DraftLocalizer;

public final class MedicAlertTool extends AlertTool {

    public MedicAlertTool() {
        super(ActionPlaceType.MEDIC);
    }

    @Override
    public void bind(City city) {
        super.bind(city);

        setMarker(new InfluenceMarker(city, InfluenceType.HEALTH));
    }

    @Override
    public String getName() {
        return new DraftLocalizer(city.translator).getTitle("$alert_medic00");
    }

    @Override
    public int getIcon() {
        return Resources.ICON_CALL_MEDIC;
    }

}
