/*
 * Offers a zone type in the selection list. The constructor looks up the zone's draft by its id
 * and maps the zone to an icon, which then serves as the preview frame and sets the preview size.
 * The price comes from the city budget. Selecting resolves the matching BuildTool through
 * ToolResolver and installs it on the city.
 */
package info.zenromex.theotown.theotownmod.ui.selectable;

import info.zenromex.theotown.theotownmod.draft.Draft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.Zone;
import info.zenromex.theotown.theotownmod.map.components.Budget;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.tools.BuildTool;
import info.zenromex.theotown.theotownmod.tools.ToolResolver;

public final class SelectableZone extends SelectableDraft {

	private Zone zone;
	private Draft draft;
	private int icon;

	public SelectableZone(City city, Zone zone) {
		super(city);
		this.zone = zone;
		String id = zone.getDraftId();
		this.draft = Drafts.ALL.get(id);
		// An id missing from Drafts.ALL fails here, at construction.
		if (draft == null) {
			throw new IllegalArgumentException("May not find a zone draft for id " + id);
		}
		// A zone not listed here leaves icon at 0.
		switch (zone) {
		case RESIDENTIAL:
			icon = Resources.ICON_RESIDENTIAL;
			break;
		case COMMCERCIAL:
			icon = Resources.ICON_COMMERCIAL;
			break;
		case INDUSTRIAL:
			icon = Resources.ICON_INDUSTRIAL;
			break;
		case RESIDENTIAL_LVL2:
			icon = Resources.ICON_RESIDENTIAL_LVL2;
			break;
		case COMMERCIAL_LVL2:
			icon = Resources.ICON_COMMERCIAL_LVL2;
			break;
		case INDUSTRIAL_LVL2:
			icon = Resources.ICON_INDUSTRIAL_LVL2;
			break;
		case INDUSTRIAL_FARM:
			icon = Resources.ICON_FARM;
			break;
		case INDUSTRIAL_HARBOR:
			icon = Resources.ICON_HARBOR;
			break;
		case MILITARY:
			icon = Resources.FRAME_MILITARY_ZONE;
			break;
		}
	}

	@Override
	public Draft getDraft() {
		return draft;
	}

	@Override
	protected int getPreviewFrame() {
		return icon;
	}

	@Override
	public int getPreviewWidth() {
		// Width and height are the icon's image size, rounded to whole pixels.
		return Math.round(Resources.IMAGE_WORLD.getWidth(icon));
	}

	@Override
	public int getPreviewHeight() {
		return Math.round(Resources.IMAGE_WORLD.getHeight(icon));
	}

	@Override
	public int getPrice() {
		Budget budget = (Budget) city.components[CityComponent.TYPE_BUDGET];
		return budget.getPrice(zone, 1);
	}

	@Override
	public void select() {
		super.select();
		// ToolResolver picks the tool for this zone, and the tool is then applied to the city.
		BuildTool tool = new ToolResolver(city).resolve(zone);
		city.applyComponent(tool);
	}
}
