/*
 * Wraps a BuildToolMarker as a SelectableDraft with a synthetic Draft, no price and a view
 * command. Selecting it applies the tool that ToolResolver returns for the marker to the city.
 */
package info.zenromex.theotown.theotownmod.ui.selectable;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.draft.Draft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.tools.ToolResolver;
import info.zenromex.theotown.theotownmod.tools.marker.BuildToolMarker;

import java.util.Locale;

public class SelectableMarker extends SelectableDraft {
	
	private BuildToolMarker marker;
	public String id;
	
	public SelectableMarker(City city, BuildToolMarker marker) {
		super(city);
		this.marker = marker;
	}
	
	@Override
	public final Draft getDraft() {
		// A new Draft is built on every call; without an explicit id, a marker class named
		// FooMarker gives "$marker_foomarker", and Locale.ENGLISH keeps the lowercasing
		// independent of the device locale.
		Draft draft = new Draft();
		if(id == null)
			draft.id = "$marker_" + marker.getClass().getSimpleName().toLowerCase(Locale.ENGLISH);
		else
			draft.id = id;
		return draft;
	}
	
	@Override
	protected final int getPreviewFrame() {
		return marker.getIcon();
	}

	@Override
	public final int getPrice() {
		return 0;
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
	public void select() {
		super.select();
		
		// Runs after the parent's select, with the tool resolved for this marker on each
		// selection.
		city.applyComponent(new ToolResolver(city).resolve(marker));
	}
}
