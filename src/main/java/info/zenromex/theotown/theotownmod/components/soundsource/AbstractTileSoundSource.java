/*
 * Turns a tile footprint into the screen rectangle AreaSoundSource uses for volume: subclasses
 * give tile position and size, and the final getters rotate and scale them through the city.
 */
package info.zenromex.theotown.theotownmod.components.soundsource;

import info.zenromex.theotown.theotownmod.map.City;

public abstract class AbstractTileSoundSource extends AreaSoundSource {

	private City city;
	
	protected AbstractTileSoundSource(City city){
		this.city = city;
	}
	
	@Override
	public final int getHeight() {
		// Height is 16 units per tile, then scaled: 2 tiles at absScaleY 1.5 give Math.round(48.0)
		// = 48.
		return Math.round(getTileHeight() * 16 * city.iso.absScaleY);
	}
	
	public int getTileHeight(){
		return 1;
	}
	
	public int getTileWidth(){
		return 1;
	}
	
	public abstract float getTileX();
	
	public abstract float getTileY();
	
	@Override
	public final int getWidth() {
		return Math.round(getTileWidth() * 32 * city.iso.absScaleX);
	}

	@Override
	public final int getX() {
		float sx = getTileX();
		float sy = getTileY();
		float sw = getTileWidth();
		float sh = getTileHeight();
		// Rotates the footprint's centre, then subtracts half its size, giving the rotated corner
		// that is converted below; getY repeats this.
		float x = city.originalToRotatedX(sx + sw / 2f, sy + sh / 2f) - sw / 2f;
		float y = city.originalToRotatedY(sx + sw / 2f, sy + sh / 2f) - sh / 2f;
		return Math.round(city.iso.isoToAbsX(x, y));
	}

	@Override
	public final int getY() {
		float sx = getTileX();
		float sy = getTileY();
		float sw = getTileWidth();
		float sh = getTileHeight();
		float x = city.originalToRotatedX(sx + sw / 2f, sy + sh / 2f) - sw / 2f;
		float y = city.originalToRotatedY(sx + sw / 2f, sy + sh / 2f) - sh / 2f;
		return Math.round(city.iso.isoToAbsY(x, y));
	}
}
