/*
 * Holds the drawing state for a city. begin copies the rotation, iso converter, date,
 * level-of-detail controller, scale, animation times and active disaster flags from the city.
 * setTile then fixes a tile's absolute position, and the shift methods add an unscaled offset on
 * top. draw, isTileVisible and setClipRect all combine position, shift and scale, so begin has to
 * run before them.
 */
package info.zenromex.theotown.theotownmod.map;

import info.zenromex.theotown.theotownmod.components.disaster.CrimeDisaster;
import info.zenromex.theotown.theotownmod.components.disaster.FireDisaster;
import info.zenromex.theotown.theotownmod.map.components.Catastrophe;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.map.components.Date;
import info.zenromex.theotown.theotownmod.map.components.Disaster;
import info.zenromex.theotown.theotownmod.map.components.LODController;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Image;

import java.util.List;

/**
 * Class for drawing the city.
 */
public final class Drawer {
	public Engine engine;
	public int rotation;
	public IsoConverter iso;
	public Date date;
	public LODController lod;
	/**
	 * Animation time and its delta are copied from the date component on each begin.
	 */
	public int time;
	public int timeDelta;
	/**
	 * Absolute day count plus the date's day part, combined as a double.
	 */
	public double day;
	/**
	 * Absolute pixel position of the current tile, set by setTile.
	 */
	public float x;
	public float y;
	/**
	 * Offsets in unscaled pixels; they are multiplied by scaleX or scaleY before being added to x
	 * or y.
	 */
	public float shiftX;
	public float shiftY;
	public float scaleX;
	public float scaleY;
	public int animationSpotFlags;
	
	private City city;
	
	public Drawer(City city) {
		this.city = city;
	}
	
	public void begin(Engine e) {
		engine = e;
		rotation = city.rotation;
		iso = city.iso;
		date = (Date) city.components[CityComponent.TYPE_DATE];
		lod = city.lod;
		scaleX = iso.absScaleX;
		scaleY = iso.absScaleY;
		time = date.getAnimationTime();
		timeDelta = date.getAnimationTimeDelta();
		day = (double) date.getAbsoluteDay() + date.getDayPart();
		
		// The flags are cleared on every begin, so a disaster that has ended no longer sets its
		// bit.
		animationSpotFlags = 0;
		
		// Flag 1 marks an active fire, flag 2 an active crime disaster
		List<Disaster> disasterList = ((Catastrophe) city.components[CityComponent.TYPE_CATASTROPHE]).getDisasters();
		for (int i = 0; i<disasterList.size(); i++) {
			Disaster disaster = disasterList.get(i);
			if (disaster.isActive() && disaster instanceof FireDisaster)
				animationSpotFlags |= 1;
			if (disaster.isActive() && disaster instanceof CrimeDisaster)
				animationSpotFlags |= 2;
		}
	}
	
	/**
	 * Sets the x/y-coordinate to absolute pixel position of a tile
	 */
	void setTile(int tileX, int tileY) {
		x = iso.isoToAbsX(tileX, tileY);
		y = iso.isoToAbsY(tileX, tileY);
	}
	
	/**
	 * @return Is the current tile visible?
	 */
	public boolean isTileVisible() {
		float scaleX = this.scaleX;
		float scaleY = this.scaleY;
		// The tested box is 32 unscaled pixels wide and runs from 8 above to 24 below the shifted
		// position. For example, at scale 2 with x = -70 and no shift, right = -70 + 64 = -6, so
		// the tile is hidden.
		float left = x + shiftX * scaleX;
		float top = y + (shiftY - 8) * scaleY;
		float right = x + (shiftX + 32) * scaleX;
		float bottom = y + (shiftY + 24) * scaleY;
		final int width = engine.calculatedWidth;
		final int height = engine.calculatedHeight;
		return right >= 0 && bottom >= 0 && left < width && top < height;
	}
	
	public void draw(Image image, float offsetX, float offsetY, int maskColor) {
		// The offset is added to the shift before scaling, so both are given in unscaled pixels.
		engine.drawImage(image, x + (shiftX + offsetX) * scaleX, y + (shiftY + offsetY) * scaleY, maskColor);
	}
	
	/**
	 * Sets the absolute pixel position of the drawable object to something useful
	 */
	public void setShift(float offsetX, float offsetY) {
		shiftX = offsetX;
		shiftY = offsetY;
	}
	
	public void resetShift() {
		shiftX = 0;
		shiftY = 0;
	}
	
	/**
	 * Sets the shift to the tile shift
	 */
	public void setShiftToTile(int tileX, int tileY) {
		// For example, tile (3, 1) gives the shift (4*32/2, 2*16/2) = (64, 16).
		setShift((tileX + tileY) * 32 / 2, (tileX - tileY) * 16 / 2);
	}
	
	public void setClipRect(int offsetY, int width, int height) {
		// offsetY moves only the top edge. Width and height are scaled by the iso scale and
		// rounded, like the position.
		engine.setClipRect(Math.round(x+shiftX*scaleX), Math.round(y+(offsetY+shiftY)*scaleY), Math.round(width*iso.absScaleX), Math.round(height*iso.absScaleY));
	}
}
