/*
 * An alert tool configured with the fire action-place type. After binding, it shows fire
 * department influence as its marker. Its title comes from localizing the "$alert_fire00" draft
 * id, and its icon is the fire department call icon.
 */
package info.zenromex.theotown.theotownmod.tools;

import info.zenromex.theotown.theotownmod.components.actionplace.ActionPlaceType;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.components.InfluenceType;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.tools.marker.InfluenceMarker;
import info.zenromex.theotown.theotownmod.util.DraftLocalizer;

public final class FireBrigadeAlertTool extends AlertTool {

    public FireBrigadeAlertTool() {
        super(ActionPlaceType.FIRE);
    }

    @Override
    public void bind(City city) {
        super.bind(city);

        setMarker(new InfluenceMarker(city, InfluenceType.FIREDEPARTMENT));
    }

    @Override
    public String getName() {
        return new DraftLocalizer(city.translator).getTitle("$alert_fire00");
    }

    @Override
    public int getIcon() {
        return Resources.ICON_CALL_FIREDEPARTMENT;
    }

}
