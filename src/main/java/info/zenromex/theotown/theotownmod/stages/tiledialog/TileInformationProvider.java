/*
 * Base for one section of the tile dialog: the builder calls setContext, then canHandle, then
 * reads the getters, and finally calls finish on the built dialog. The defaults here (0 icon,
 * empty strings, -1 sound and null arrays) are the values the builder treats as nothing to add.
 * Instances are reused, so every setContext call overwrites the context fields, and subclasses
 * that override it call super first.
 */
package info.zenromex.theotown.theotownmod.stages.tiledialog;

import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.stages.cityinfo.CityInfo;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stage;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stapel2DGameContext;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Translator;
import info.zenromex.theotown.theotownmod.stapel2d.util.Setter;
import info.zenromex.theotown.theotownmod.ui.Dialog;

public abstract class TileInformationProvider {

	protected City city;
	protected Translator translator;
	protected Tile tile;
	protected int tileX, tileY;

	public void setContext(City city, Tile tile, int tileX, int tileY) {
		this.city = city;
		this.translator = city.translator;
		this.tile = tile;
		this.tileX = tileX;
		this.tileY = tileY;
	}
	
	public abstract boolean canHandle();
	
	public void finish(Dialog dialog, Stapel2DGameContext gameContext, Setter<Stage> stageSetter) {
	}
	
	public Action[] getActions() {
		return null;
	}

	public CityInfo[] getCityInfos() {
		return null;
	}

	public int getIcon() {
		return 0;
	}
	
	public int[] getInfluenceVector() {
		return null;
	}

	public int getSound() {
		return -1;
	}
	
	public String getText() {
		return "";
	}
	
	public String getTitle() {
		return "";
	}
	
	public abstract boolean isMutualExclusive();
	
}
