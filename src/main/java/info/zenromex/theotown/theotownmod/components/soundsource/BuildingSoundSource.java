/*
 * Places a sound source over a building, taking the position from the building and the footprint
 * size from its draft, so a multi-tile building gets a wider and taller audible area.
 */
package info.zenromex.theotown.theotownmod.components.soundsource;

import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.objects.Building;

public class BuildingSoundSource extends AbstractTileSoundSource {

	protected Building building;
	
	public BuildingSoundSource(City city, Building building) {
		super(city);
		this.building = building;
	}

	@Override
	public final int getTileHeight() {
		return building.draft.height;
	}
	
	@Override
	public final int getTileWidth() {
		return building.draft.width;
	}

	@Override
	public final float getTileX() {
		return building.x;
	}

	@Override
	public final float getTileY() {
		return building.y;
	}
	
	@Override
	protected boolean isValid(){
		return true;
	}
}
