/*
 * Shows the city's building-survey rating as a percentage beside a rating icon on a translucent
 * black frame, colouring the number by the rating and adding a tutorial arrow while the rating
 * flag is marked. The management component is fetched once at construction and read on every draw.
 */
package info.zenromex.theotown.theotownmod.ui;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.components.management.DefaultManagement;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Image;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Button;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;
import info.zenromex.theotown.theotownmod.tutorial.Tutorial;
import info.zenromex.theotown.theotownmod.util.Drawing;

public class RatingIndicator extends Button {
	
	private City city;
	private DefaultManagement management;
	
	public RatingIndicator(Gadget parent, City city) {
		super(0, 0, 40, 20, parent);
		this.city = city;
		// The cast expects the management slot to hold a DefaultManagement; its survey is read
		// each frame.
		this.management = (DefaultManagement) city.components[CityComponent.TYPE_MANAGEMENT];
	}

	@Override
	public final void draw(int posX, int posY) {
		posX += this.x;
		posY += this.y;
		Engine engine = this.skin.engine;
		Image font = this.skin.fontSmall;
		
		float rating = management.buildingSurvey.ratingValue;
		
		engine.setColor(Colors.BLACK);
		engine.setTransparency(150);
		engine.drawImage(Resources.IMAGE_WORLD, posX + 1, posY + 1, width - 2, height - 2, Resources.FRAME_RECT);
		engine.setColor(Colors.WHITE);
		engine.setTransparency(255);
		// Scale is halved only for the icon and reset to 1 right after, otherwise the text and
		// later gadgets would also be drawn at half size.
		engine.setScale(0.5f, 0.5f);
		engine.drawImage(Resources.IMAGE_WORLD, posX, posY, 20, 20, 0.5f, 0.5f, Resources.ICON_RATING);
		engine.setScale(1, 1);
		engine.setColor(Colors.interpolateLight(rating, Colors.RED, Colors.GREEN));
		// The rating is rounded to a whole percent, so 0.734 becomes 73, and placed into the
		// translated format string.
		String text = String.format(city.translator.translate(R.string.game_rating), Integer.valueOf(Math.round(rating * 100)));
		engine.drawText(font, text, posX + 20, posY, width - 25, height, 1, 0.5f);
		engine.setColor(Colors.WHITE);
		
		if (Tutorial.isMarked(Tutorial.FLAG_RATING)) {
			Drawing.drawArrow(posX - x, posY - y, this, 2);	
		}
	}
	
	@Override
	public final boolean isVisible() {
		return Tutorial.isVisible(Tutorial.FLAG_RATING);
	}

}
