/*
 * Sets up the police alert tool: it hands the police action-place type to AlertTool, shows police
 * influence as its marker once bound to a city, and takes its icon and localized title from
 * resources.
 */
package info.zenromex.theotown.theotownmod.tools;

import info.zenromex.theotown.theotownmod.components.actionplace.ActionPlaceType;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.components.InfluenceType;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.tools.marker.InfluenceMarker;
import info.zenromex.theotown.theotownmod.util.DraftLocalizer;

public final class PoliceAlertTool extends AlertTool {
	
	public PoliceAlertTool() {
		super(ActionPlaceType.POLICE);
	}

	@Override
	public void bind(City city) {
		super.bind(city);
		// The marker is made here rather than in the constructor because InfluenceMarker needs the
		// bound city.
		setMarker(new InfluenceMarker(city, InfluenceType.POLICE));
	}

	@Override
	public int getIcon() {
		return Resources.ICON_CALL_POLICE;
	}

	@Override
	public String getName() {
		return new DraftLocalizer(city.translator).getTitle("$alert_police00");
	}

}
