/*
 * Shows residential, commercial and industrial demand as three colored bars around a horizontal
 * baseline. Each demand is averaged over indices 0 to 2, squashed by an exponential curve into the
 * range -1 to 1, and scaled to at most 90% of half the inner height. Positive values draw above
 * the baseline and negative values below it, with drawRect handling the direction and the bevel.
 */
package info.zenromex.theotown.theotownmod.ui;

import info.zenromex.theotown.theotownmod.map.components.Demand;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Color;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Icon;

public final class RCIIcon extends Icon {

	private Demand demand;

	public RCIIcon(Demand demand, Gadget parent) {
        super(0, 0, 0, 0, parent);
		this.demand = demand;
	}

	public static final Color COLOR_RESIDENTIAL = new Color(0, 220, 0);
	public static final Color COLOR_COMMERCIAL = new Color(0, 100, 220);
	public static final Color COLOR_INDUSTRIAL = new Color(220, 220, 0);

	private void drawRect(int x, int y, int width, int height, Color color) {
		Engine e = skin.engine;
		// A negative height means the bar grows upward from y, so the rectangle is moved up by its
		// height.
		if (height < 0) {
			height = -height;
			y -= height;
		}

		// The drawing order is a translucent black rectangle one pixel larger for the outline,
		// then the base color, darker right and bottom edges, and lighter top and left edges.
		e.setColor(Colors.BLACK);
		e.setTransparency(160);
        e.drawImage(Resources.IMAGE_WORLD, x - 1, y - 1, width + 2, height + 2, Resources.FRAME_RECT);
		//Base
		e.setTransparency(255);
		e.setColor(color);
        e.drawImage(Resources.IMAGE_WORLD, x, y, width, height, Resources.FRAME_RECT);
		//Darker side
		e.setTransparency(50);
		e.setColor(Colors.BLACK);
        e.drawImage(Resources.IMAGE_WORLD, x + width - 1, y, 1, height, Resources.FRAME_RECT);
        e.drawImage(Resources.IMAGE_WORLD, x, y + height - 1, width, 1, Resources.FRAME_RECT);
		//Brighter side
		e.setColor(Colors.WHITE);
        e.drawImage(Resources.IMAGE_WORLD, x, y, width - 1, 1, Resources.FRAME_RECT);
        e.drawImage(Resources.IMAGE_WORLD, x, y, 1, height - 1, Resources.FRAME_RECT);
		e.setTransparency(255);
	}

	@Override
	public final void draw(int xOffset, int yOffset) {
		int x = getX() + xOffset + 3;
		int y = getY() + yOffset + 3;
		int w = getWidth() - 6;
		int h = getHeight() - 6;

		// Three bars with 1 px gaps are centered in the inner width; for example, w of 34 gives
		// bars 10 px wide, and the 2 px left over shifts them right by 1.
		int rectWidth = w / 3 - 1;
		x += (w - rectWidth * 3 - 2) / 2;

		float pVals[] = new float[3];
		pVals[0] = (demand.getResidential(0) + demand.getResidential(1) + demand.getResidential(2)) / 3f;
		pVals[1] = (demand.getCommercial(0) + demand.getCommercial(1) + demand.getCommercial(2)) / 3f;
		pVals[2] = (demand.getIndustrial(0) + demand.getIndustrial(1) + demand.getIndustrial(2)) / 3f;

		for (int i = 0; i < pVals.length; i++) {
			// The value becomes sign(v) * (1 - e^(-0.025|v|)), then is scaled. For example, with v
			// of 40 and h of 34: 0.632 * 0.9 * 17 - 1 + 1, rounded, is 10. A v of 0 gives -1,
			// which is a 1 px bar below the line.
			pVals[i] = Math.signum(pVals[i]) * (1 - (float) Math.exp(-0.025f * Math.abs(pVals[i])));
			pVals[i] = Math.round(0.9f * pVals[i] * h / 2f - 1 + Math.signum(pVals[i]));
		}

		Engine e = skin.engine;
		//Residential RCI
		drawRect(x, y + h / 2, rectWidth, -Math.round(pVals[0]), COLOR_RESIDENTIAL);
		x += rectWidth + 1;
		//Commercial RCI
		drawRect(x, y + h / 2, rectWidth, -Math.round(pVals[1]), COLOR_COMMERCIAL);
		x += rectWidth + 1;
		//Industrial RCI
		drawRect(x, y + h / 2, rectWidth, -Math.round(pVals[2]), COLOR_INDUSTRIAL);
		// Draw base line
		e.setColor(Colors.BLACK);
        // The baseline spans the full inner width, starting from the unshifted left edge.
        e.drawImage(Resources.IMAGE_WORLD, getX() + xOffset + 3, y + h / 2, w, 1, Resources.FRAME_RECT);
		e.setColor(Colors.WHITE);
	}



}
