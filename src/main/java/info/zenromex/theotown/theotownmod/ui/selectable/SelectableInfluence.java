/*
 * Shows an InfluenceType as a view-only entry with an eye icon, and selecting it resolves a
 * MarkTool for that type through ToolResolver and applies it to the city. When the type has no
 * icon, name or text id (value 0), the cancel icon, the enum constant name and a placeholder text
 * are used instead.
 */
package info.zenromex.theotown.theotownmod.ui.selectable;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.components.InfluenceType;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Panel;
import info.zenromex.theotown.theotownmod.tools.MarkTool;
import info.zenromex.theotown.theotownmod.tools.ToolResolver;

public class SelectableInfluence extends DefaultSelectable {

	protected City city;
	
	private InfluenceType influenceType;

	public SelectableInfluence(City city, InfluenceType type) {
		this.city = city;
		influenceType = type;
	}

	@Override
	protected final int getPreviewFrame() {
		return influenceType.iconId != 0 ? influenceType.iconId : Resources.ICON_CANCEL;
	}

	@Override
	public String getTitle() {
		return influenceType.nameId != 0 ? city.translator.translate(influenceType.nameId) : influenceType.name();
	}

	@Override
	public String getText() {
		return influenceType.textId != 0 ? city.translator.translate(influenceType.textId) : "Some text...";
	}

	@Override
	public final int getSelectIcon() {
		return Resources.ICON_EYE;
	}

	@Override
	public final String getSelectText() {
		return city.translator.translate(R.string.draftselector_cmdview);
	}

	@Override
	public final void select() {
		super.select();

		// Runs after the parent's select; a new resolver is created for each selection.
		MarkTool tool = new ToolResolver(city).resolve(influenceType);
		city.applyComponent(tool);
	}

	@Override
	public void build(Panel panel) {
		super.build(panel);
	}
}
