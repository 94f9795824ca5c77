/*
 * Reports on a bus stop on the tile's layer-0 road. setContext resolves the road, then the stop,
 * then the stop's draft, and every later getter reads those fields, so setContext must run first.
 * The provider handles the tile only when a stop exists. Because it is mutually exclusive, the
 * dialog builder drops the providers that matched before it.
 */
package info.zenromex.theotown.theotownmod.stages.tiledialog;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.draft.BusStopDraft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.components.InfluenceType;
import info.zenromex.theotown.theotownmod.map.objects.BusStop;
import info.zenromex.theotown.theotownmod.map.objects.Road;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.util.DraftLocalizer;

public final class BusStopInformation extends TileInformationProvider {

	private BusStop busStop;
	private Road road;
	private BusStopDraft draft;

	@Override
	public final boolean canHandle() {
		return busStop != null;
	}

	@Override
	public final int getIcon() {
		return InfluenceType.PASSENGER_BUS.iconId;
	}

	@Override
	public final int[] getInfluenceVector() {
		return draft.influenceInduceVector;
	}

	@Override
	public final int getSound() {
		// A draft click sound of -1 means none is set, so the generic road sound is used instead.
		return draft.soundClick != -1 ? draft.soundClick : Resources.SOUND_ROAD;
	}

	@Override
	public final String getText() {
		String info = "";
		
		info += new DraftLocalizer(city.translator).getText(draft);
		info += "\n\n";
		// Usage is scaled by 100 to give a percentage, e.g. 0.25 becomes 25.0, followed by the
		// waiting count and the draft's capacity.
		info += String.format(translator.translate(R.string.busstopinfo_usage), busStop.getUsage() * 100, busStop.waiting, busStop.draft.capacity);
		
		return info;
	}
	
	@Override
	public final String getTitle() {
		return translator.translate(R.string.busstopinfo_title);
	}
	
	@Override
	public final boolean isMutualExclusive() {
		return true;
	}
	
	@Override
	public final void setContext(City city, Tile tile, int tileX, int tileY) {
		super.setContext(city, tile, tileX, tileY);
		// Each lookup is null-guarded, so a tile without a road or stop leaves busStop null and
		// canHandle false.
		this.road = tile.getRoad(0);
		this.busStop = road != null ? road.busStop : null;
		this.draft = busStop != null ? busStop.draft : null;
	}
	
}
