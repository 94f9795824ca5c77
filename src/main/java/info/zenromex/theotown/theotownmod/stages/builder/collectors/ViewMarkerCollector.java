/*
 * Builds the view category of map overlays. In debug mode the list starts with one attribute
 * marker per entry of AttributeFactory.attributes, followed by a separator, and ends with a
 * separator and a ticket marker. In every mode it lists the influence types, adds a separator,
 * then the protection view and the traffic, density, happiness and level markers. Hidden influence
 * types appear only in debug mode.
 */
package info.zenromex.theotown.theotownmod.stages.builder.collectors;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.components.management.attribute.Attribute;
import info.zenromex.theotown.theotownmod.components.management.attribute.AttributeFactory;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.components.InfluenceType;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.resources.Settings;
import info.zenromex.theotown.theotownmod.tools.marker.AttributeMarker;
import info.zenromex.theotown.theotownmod.tools.marker.DensityMarker;
import info.zenromex.theotown.theotownmod.tools.marker.HappinessMarker;
import info.zenromex.theotown.theotownmod.tools.marker.LevelMarker;
import info.zenromex.theotown.theotownmod.tools.marker.TicketMarker;
import info.zenromex.theotown.theotownmod.tools.marker.TrafficMarker;
import info.zenromex.theotown.theotownmod.ui.Selectable;
import info.zenromex.theotown.theotownmod.ui.selectable.SelectableInfluence;
import info.zenromex.theotown.theotownmod.ui.selectable.SelectableMarker;
import info.zenromex.theotown.theotownmod.ui.selectable.SelectableProtection;
import info.zenromex.theotown.theotownmod.ui.selectable.Separator;

import java.util.List;
import java.util.Locale;

public final class ViewMarkerCollector extends SelectableCollector {

	public ViewMarkerCollector(City city) {
		super(city);
	}

	@Override
	public void collect(List<Selectable> output) {
		if (Settings.debugMode) {
			// prepare is called before the attributes list is read, and that order is kept here.
			AttributeFactory.prepare();
			List<Attribute> attributes = AttributeFactory.attributes;
			for (int i = 0; i < attributes.size(); i++) {
				Attribute attribute = attributes.get(i);
				// The marker receives only the index i, so it refers to its attribute by position.
				// Reordering the attributes list changes which attribute each marker shows.
				AttributeMarker marker = new AttributeMarker(i);
				SelectableMarker selectable = new SelectableMarker(city, marker);
				// The id is the attribute's simple class name in lowercase. Example: a class named
				// HeatAttribute gives "draft_heatattribute". Locale.ENGLISH keeps the lowercasing
				// the same under any device locale.
				selectable.id = "draft_" + attribute.getClass().getSimpleName().toLowerCase(Locale.ENGLISH);
				output.add(selectable);
			}
			output.add(new Separator());
		}
		// A hidden influence type is included only when debug mode is on.
		for (InfluenceType influence : InfluenceType.cachedValues())
			if (!influence.isHidden() || Settings.debugMode)
				output.add(new SelectableInfluence(city, influence));

		output.add(new Separator());
		output.add(new SelectableProtection(city));
		output.add(new SelectableMarker(city, new TrafficMarker()));
		output.add(new SelectableMarker(city, new DensityMarker()));
		output.add(new SelectableMarker(city, new HappinessMarker()));
		output.add(new SelectableMarker(city, new LevelMarker()));
		// The ticket marker exists only in debug mode and always sits after its own separator.
		if (Settings.debugMode) {
			output.add(new Separator());
			output.add(new SelectableMarker(city, new TicketMarker()));
		}
	}

	@Override
	public int getIconId() {
		return Resources.ICON_EYE;
	}

	@Override
	public int getNameId() {
		return R.string.draftselector_titleview;
	}
}
