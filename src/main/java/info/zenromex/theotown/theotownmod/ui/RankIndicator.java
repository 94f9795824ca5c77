/*
 * Draws the city's rank badge: a dark disc, a progress arc from the current rank's XP threshold
 * toward the next, the outlined rank title and the rank number. All values are read from the City
 * on each draw, and visibility follows the tutorial's rank flag.
 */
package info.zenromex.theotown.theotownmod.ui;

import info.zenromex.theotown.theotownmod.draft.RankDraft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.GameMode;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Image;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Button;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;
import info.zenromex.theotown.theotownmod.tutorial.Tutorial;
import info.zenromex.theotown.theotownmod.util.DraftLocalizer;
import info.zenromex.theotown.theotownmod.util.Drawing;

public class RankIndicator extends Button {
	
	private City city;
	
	public RankIndicator(int x, int y, Gadget parent, City city) {
		// Outside sandbox mode the button is 60 wide; in sandbox it gets width 0, so everything is
		// centred on posX with no horizontal room.
		super(x, y, city.mode != GameMode.SANDBOX ? 60 : 0, 40, parent);
		this.city = city;
	}

	@Override
	public final void draw(int posX, int posY) {
		posY += y;
		posX += x;
		Engine engine = skin.engine;

		int xp = this.city.xp;
		RankDraft currentRank = city.rank;
		// The index is clamped to the last entry of Drafts.RANKS, so at the top rank the lookup
		// returns the current rank again, hasNext is false and no arc is drawn.
		RankDraft nextRank = Drafts.RANKS.get(Math.min(city.rank.ordinal + 1, Drafts.RANKS.size() - 1));
		int currentXP = currentRank.xp;
		int nextXP = nextRank.xp;
		boolean hasNext = currentRank != nextRank;
		String title = new DraftLocalizer(city.translator).getTitle(currentRank);
		Image font = Resources.skin.fontSmall;
		
		// background
		engine.setTransparency(50);
		engine.setColor(Colors.BLACK);
		Drawing.drawCircle(posX + width / 2, posY + height / 2, 0, 14, 0, (float) (2 * Math.PI), engine);
		
		engine.setTransparency(150);
		
		// bar: an arc spanning 1.3 pi, starting at 0.85 pi
		if (hasNext) {
			// Fraction of the way between the two thresholds, clamped to 0..1; currentXP 100,
			// nextXP 300 and xp 200 give 0.5.
			float progress = Math.min(Math.max((float) (xp - currentXP) / (nextXP - currentXP), 0), 1);
			float radius = height / 2;
			float outerEdge = radius;
			float innerEdge = radius - 4;
			// The dark track runs 0.05 rad further at each end than the white track and yellow
			// fill, which are also 1 pixel narrower on both edges of the 4-pixel band.
			Drawing.drawCircle(posX + width / 2, posY + height / 2, innerEdge, outerEdge, 2.620354F, 6.804425F, engine);
			
			engine.setTransparency(50);
			engine.setColor(Colors.WHITE);
			Drawing.drawCircle(posX + width / 2, posY + height / 2, innerEdge + 1, outerEdge - 1, 2.670354F, 6.7544246F, engine);
			engine.setTransparency(200);
			engine.setColor(Colors.YELLOW);
			// The fill sweeps 1.3 pi (4.0840707 rad) times progress from the track start, so
			// progress 0.5 ends near 4.712.
			Drawing.drawCircle(posX + width / 2, posY + height / 2, innerEdge + 1, outerEdge - 1, 2.670354F, 2.670354F + 4.0840707F * progress, engine);
		}
		
		// text
		engine.setColor(Colors.WHITE);
		engine.setTransparency(255);
        
		int xCenter = width;
        int yCenter = height;
        
        engine.setColor(Colors.BLACK);
        engine.setTransparency(150);
        // Four black copies offset one pixel in each direction, drawn under the white title, form
        // its outline; yAlign 1 puts the title at the bottom.
        engine.drawText(font, title, posX + 1, posY, xCenter, yCenter, 0.5f, 1);
        engine.drawText(font, title, posX, posY + 1, xCenter, yCenter, 0.5f, 1);
        engine.drawText(font, title, posX - 1, posY, xCenter, yCenter, 0.5f, 1);
        engine.drawText(font, title, posX, posY - 1, xCenter, yCenter, 0.5f, 1);
        engine.setColor(Colors.WHITE);
        engine.setTransparency(255);
        engine.drawText(font, title, posX, posY, xCenter, yCenter, 0.5f, 1);
		
		engine.drawText(skin.fontBig, String.valueOf(currentRank.ordinal), posX, posY, this.width, this.height, 0.5f, 0.5f);
		
		// arrow
		if (Tutorial.isMarked(Tutorial.FLAG_RANK)) {
			// Subtracts the offset added at the top so drawArrow gets the origin the caller passed
			// in.
			Drawing.drawArrow(posX - x, posY - y, this, 2);	
		}
	}
	
	@Override
	public boolean isVisible() {
		return Tutorial.isVisible(Tutorial.FLAG_RANK);
	}

}
