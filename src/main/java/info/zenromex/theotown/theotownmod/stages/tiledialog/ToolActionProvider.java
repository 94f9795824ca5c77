/*
 * Supplies the single tool button for the building on a selected tile. setContext copies the
 * tile's building, and getActions then builds a ToolAction whose icon, label and tool depend on
 * that building's draft, passing the inherited city along. A draft with one specific id gets a
 * rocket-aim tool with this building added as its launcher. Fire brigade, police, medic and SWAT
 * building types each get their own alert tool.
 */
package info.zenromex.theotown.theotownmod.stages.tiledialog;

import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.tools.FireBrigadeAlertTool;
import info.zenromex.theotown.theotownmod.tools.MedicAlertTool;
import info.zenromex.theotown.theotownmod.tools.PoliceAlertTool;
import info.zenromex.theotown.theotownmod.tools.RocketAimTool;
import info.zenromex.theotown.theotownmod.tools.SWATAlertTool;

public final class ToolActionProvider extends TileInformationProvider {

	private Building building;

	@Override
	public final boolean canHandle() {
		return building != null;
	}

	@Override
	public final Action[] getActions() {
		// An empty tile, a building still under construction and any other draft type all fall
		// through to the null return.
		if (building != null && !building.inConstruction())
			if (building.draft.id.equals("$mltry_rocketlauncher00")) {
				RocketAimTool tool = new RocketAimTool();
				// Only this building is added as the new tool's launcher.
				tool.addLauncher(building);
				return new Action[] { new ToolAction(Resources.ICON_RED_BUTTON, "launch_rocket", tool, city) };
			} else
				switch (building.draft.buildingType) {
				case FIRE_BRIGADE:
					return new Action[] { new ToolAction(Resources.ICON_CALL_FIREDEPARTMENT, "$alert_fire00", new FireBrigadeAlertTool(), city) };
				case POLICE:
					return new Action[] { new ToolAction(Resources.ICON_CALL_POLICE, "$alert_police00", new PoliceAlertTool(), city) };
				case MEDIC:
					return new Action[] { new ToolAction(Resources.ICON_CALL_MEDIC, "$alert_medic00", new MedicAlertTool(), city) };
				case SWAT:
					return new Action[] { new ToolAction(Resources.FRAME_LOCATE_SWAT_ALERT, "$alert_swat00", new SWATAlertTool(), city) };
				default:
					break;
				}
		return null;
	}

	@Override
	public final boolean isMutualExclusive() {
		return false;
	}

	@Override
	public final void setContext(City city, Tile tile, int x, int y) {
		super.setContext(city, tile, x, y);
		// This may be null, and canHandle then reports false.
		building = tile.building;
	}

}
