/*
 * Draws a translucent bar showing the city's name and its inhabitant count, and the bar is visible
 * only while the tutorial allows its name flag. Each draw measures the text it has just drawn and
 * sets the button's width to fit. When that width has changed, it asks the parent to lay out
 * again, so the bar grows or shrinks with the length of the name and the population.
 */
package info.zenromex.theotown.theotownmod.ui;

import info.zenromex.theotown.theotownmod.components.DefaultPeople;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Image;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Button;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;
import info.zenromex.theotown.theotownmod.tutorial.Tutorial;
import info.zenromex.theotown.theotownmod.util.Drawing;

public class CityNameIndicator extends Button {

	private City city;

	public CityNameIndicator(int x, int y, Gadget parent, City city) {
		super(x, y, 100, 20, parent);
		this.city = city;
	}

	@Override
	public final void draw(int offX, int offY) {
		Engine e = skin.engine;
		// offsets as passed in, the layout below may move this gadget
		int baseX = offX;
		int baseY = offY;
		offX += x;
		offY += y;
		
		Image fontSmall = skin.fontSmall;
		
		e.setTransparency(150);
		e.setColor(Colors.BLACK);
		e.drawImage(Resources.IMAGE_WORLD, offX + 1, offY + 1, width - 2, height - 2, Resources.FRAME_RECT);
		
		e.setTransparency(255);
		e.setColor(Colors.WHITE);
		
		// The cast requires the component in slot 9 to be a DefaultPeople; any other type there
		// throws a ClassCastException on every draw.
		DefaultPeople people = (DefaultPeople) city.components[9];
		
		// draw city name
		e.drawText(fontSmall, city.name, offX + 5, offY, 0, height, 0, 0.5f);
		
		// The icon goes after a 5 px margin, the name and a 5 px gap, so a 40 px wide name puts
		// the icon at offX + 50.
		int xOff = (int) (5 + fontSmall.getWidth(city.name) + 5);
		
		// draw inhabitants icon and count
		e.setScale(0.75f, 0.75f);
		e.drawImage(Resources.IMAGE_WORLD, offX + xOff, offY, 20, 20, 0.5f, 0.5f, Resources.ICON_INHABITANTS);
		e.setScale(1, 1);
		
		xOff += 20;
		
		// The "," flag groups digits in the default locale, so 12345 becomes "12,345" in an
		// English locale.
		String inhabitantsText = String.format("%1$,d", people.getPeople());
		e.drawText(fontSmall, inhabitantsText, offX + xOff, offY, 0, height, 0, 0.5f);
		
		xOff += fontSmall.getWidth(inhabitantsText) + 2;
		// Relayout runs only when the measured width differs, starting from the constructor's 100.
		// The background drawn above in this same frame still used the old width.
		if (xOff != width) {
			width = xOff;
			
			parent.layout();
		}
		
		// draw tutorial arrow
		if (Tutorial.isMarked(Tutorial.FLAG_NAME)) {
			// The arrow is placed from the offsets as they were before this gadget's x and y were
			// added.
			Drawing.drawArrow(baseX, baseY, this, 2);
		}
	}

	@Override
	public final boolean isVisible() {
		return Tutorial.isVisible(Tutorial.FLAG_NAME);
	}

}
