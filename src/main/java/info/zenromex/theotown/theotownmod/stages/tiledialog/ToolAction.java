/*
 * A dialog action that shows an icon and, on click, applies the given tool to the city. Its title
 * is localized from the draft name once, in the constructor.
 */
package info.zenromex.theotown.theotownmod.stages.tiledialog;

import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.components.Tool;
import info.zenromex.theotown.theotownmod.util.DraftLocalizer;

public final class ToolAction implements Action {

	private int icon;
	private Tool tool;
	private String text;
	private City city;
	
	public ToolAction(int icon, String draftName, Tool tool, City city) {
		this.icon = icon;
		this.text = new DraftLocalizer(city.translator).getTitle(draftName);
		this.tool = tool;
		this.city = city;
	}
	
	@Override
	public final int getIcon() {
		return icon;
	}
	
	@Override
	public final void onClick() {
		city.applyComponent(tool);
	}

}
