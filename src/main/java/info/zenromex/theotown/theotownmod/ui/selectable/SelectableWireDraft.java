/*
 * Offers a wire draft in the selection list, shown with the wire icon and priced by the draft's
 * own price; selecting it runs the base selection and then installs a WireTool for the draft on
 * the city.
 */
package info.zenromex.theotown.theotownmod.ui.selectable;

import info.zenromex.theotown.theotownmod.draft.Draft;
import info.zenromex.theotown.theotownmod.draft.WireDraft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.tools.WireTool;

public final class SelectableWireDraft extends SelectableDraft {

	private WireDraft draft;
	
	public SelectableWireDraft(City city, WireDraft draft) {
		super(city);
		this.draft = draft;
	}

	
	@Override
	public Draft getDraft() {
		return draft;
	}

	@Override
	protected int getPreviewFrame() {
		return Resources.ICON_WIRE;
	}
	
	@Override
	public int getPrice() {
		return draft.price;
	}
	
	@Override
	public void select() {
		super.select();
		city.applyComponent(new WireTool(draft));
	}
}
