/*
 * Base type for the city info panels: each subclass fills a content gadget in build and supplies
 * an icon and a title string id. Instances compare equal by runtime class alone, so any two
 * objects of one subclass match, and hashCode agrees with that.
 */
package info.zenromex.theotown.theotownmod.stages.cityinfo;

import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.GameStack;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stapel2DGameContext;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Icon;

public abstract class CityInfo {
	public abstract void build(City city, Gadget content, Stapel2DGameContext context, GameStack gameStack);

	public Icon createIcon(City city, Gadget gadget) {
		Icon icon = new Icon(getIcon(), 0, 0, 0, gadget) {
			@Override
			public final void draw(int x, int y) {
				super.draw(x, y);
			}
		};
		icon.fillParent();
		return icon;
	}

	@Override
	public boolean equals(Object obj) {
		return getClass().equals(obj.getClass());
	}

	@Override
	public int hashCode() {
		return getClass().hashCode();
	}

	public int getIcon() {
		return Resources.ICON_CANCEL;
	}

	public int getTitleId() {
		return 0;
	}

	/**
	 * Subclasses may override either overload; by default the city is ignored and getTitleId() is
	 * returned, which is 0 unless overridden.
	 */
	public int getTitleId(City city) {
		return getTitleId();
	}

	public boolean isAvailable(City city) {
		return true;
	}
}
