/*
 * Offers zone removal in the selection list as a remover entry with its own icon, translated title
 * and text, and a fixed select id; selecting it runs the base selection and then installs the
 * zone-removal tool from ToolResolver.
 */
package info.zenromex.theotown.theotownmod.ui.selectable;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.tools.ToolResolver;

public final class SelectableZoneRemover extends SelectableRemover {

	public SelectableZoneRemover(City city) {
		super(city);
	}

	@Override
	protected int getPreviewFrame() {
		return Resources.ICON_REMOVE_ZONE;
	}

	@Override
	public void select() {
		super.select();
		city.applyComponent(new ToolResolver(city).resolveRemoveZone());
	}

	@Override
	public String getTitle() {
		return city.translator.translate(R.string.toolremove_zone_title);
	}

	@Override
	public String getText() {
		return city.translator.translate(R.string.toolremove_zone_text);
	}

	@Override
	public String getSelectId() {
		return "cmdSelectableSelect$Remove$Zone";
	}
}
