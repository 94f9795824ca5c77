/*
 * Builds the transport category in four groups separated by Separators. The first group is roads
 * whose flags lack bit value 2. The second is bus stops plus the building draft stored under
 * "$busdepot00". The third is rails and railway stations, and the last is buoys. Road, bus stop
 * and rail drafts each have their own selectable type, while the depot, stations and buoys use the
 * generic building selectable.
 */
package info.zenromex.theotown.theotownmod.stages.builder.collectors;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.draft.BuildingDraft;
import info.zenromex.theotown.theotownmod.draft.BusStopDraft;
import info.zenromex.theotown.theotownmod.draft.RailDraft;
import info.zenromex.theotown.theotownmod.draft.RoadDraft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.ui.Selectable;
import info.zenromex.theotown.theotownmod.ui.selectable.SelectableBuildingDraft;
import info.zenromex.theotown.theotownmod.ui.selectable.SelectableBusStopDraft;
import info.zenromex.theotown.theotownmod.ui.selectable.SelectableRailDraft;
import info.zenromex.theotown.theotownmod.ui.selectable.SelectableRoadDraft;
import info.zenromex.theotown.theotownmod.ui.selectable.Separator;

import java.util.List;

public final class TransportCollector extends SelectableCollector {

	public TransportCollector(City city) {
		super(city);
	}

	@Override
	public void collect(List<Selectable> output) {
		// Example: flags 3 (binary 11) has the bit set and is skipped, while flags 1 passes.
		for (RoadDraft draft : Drafts.ROADS) {
			// Roads with flag 2 are not offered
			if ((draft.flags & 2) == 0)
				output.add(new SelectableRoadDraft(city, draft));
		}
		output.add(new Separator());
		for (BusStopDraft draft : Drafts.BUSSTOPS) {
			output.add(new SelectableBusStopDraft(city, draft));
		}
		// The depot is looked up by its id in Drafts.ALL and cast, so the entry under that key
		// must be a BuildingDraft or the cast throws.
		output.add(new SelectableBuildingDraft(city, (BuildingDraft) Drafts.ALL.get("$busdepot00")));
		output.add(new Separator());
		for (RailDraft draft : Drafts.RAILS)
			output.add(new SelectableRailDraft(city, draft));
		// Stations follow the rails directly, so tracks and stations form one group.
		for (BuildingDraft bd : Drafts.RAILWAY_STATION)
			output.add(new SelectableBuildingDraft(city, bd));
		output.add(new Separator());
		// Buoys come last, after their own separator.
		for (BuildingDraft bd : Drafts.BUOY)
			output.add(new SelectableBuildingDraft(city, bd));
	}

	@Override
	public int getIconId() {
		return Resources.ICON_TRANSPORT;
	}

	@Override
	public int getNameId() {
		return R.string.draftselector_titletransport;
	}
}
