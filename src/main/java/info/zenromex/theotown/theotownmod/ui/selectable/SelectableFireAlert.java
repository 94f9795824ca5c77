/*
 * Alert entry for the fire brigade: it sets a fixed draft id, shows the fire alert preview frame
 * and creates a FireBrigadeAlertTool when an alert tool is needed. It counts as unlocked only
 * while the city has at least one fire brigade building.
 */
package info.zenromex.theotown.theotownmod.ui.selectable;

import info.zenromex.theotown.theotownmod.draft.BuildingType;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.tools.AlertTool;
import info.zenromex.theotown.theotownmod.tools.FireBrigadeAlertTool;

public final class SelectableFireAlert extends SelectableAlert {

	public SelectableFireAlert(City city) {
		super(city);
		draft.id = "$alert_fire00";
	}
	
	@Override
	protected int getPreviewFrame() {
		return Resources.FRAME_LOCATE_FIRE_ALERT;
	}
	
	@Override
	protected AlertTool getAlertTool() {
		return new FireBrigadeAlertTool();
	}
	
	@Override
	public boolean isUnlocked() {
		return !city.buildings.getBuildingsOfType(BuildingType.FIRE_BRIGADE).isEmpty();
	}
}
