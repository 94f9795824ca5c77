/*
 * Places a sound source on one fixed tile: the coordinates given at construction are never changed
 * here and the footprint is 1×1, so the area is one tile scaled by the view.
 */
package info.zenromex.theotown.theotownmod.components.soundsource;

import info.zenromex.theotown.theotownmod.map.City;

public class TileSoundSource extends AbstractTileSoundSource {

	private int x, y, w, h;
	
	public TileSoundSource(City city, int x, int y) {
		this(city, x, y, (byte) 0);
	}

	private TileSoundSource(City city, int x, int y, byte marker){
		super(city);
		this.x = x;
		this.y = y;
		this.w = 1;
		this.h = 1;
	}
	
	@Override
	public final int getTileHeight() {
		return h;
	}
	
	@Override
	public final int getTileWidth() {
		return w;
	}

	@Override
	public final float getTileX() {
		return x;
	}

	@Override
	public final float getTileY() {
		return y;
	}
	
	@Override
	protected boolean isValid(){
		return true;
	}
}
