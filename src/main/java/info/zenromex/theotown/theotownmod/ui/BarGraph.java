package info.zenromex.theotown.theotownmod.ui;

import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Color;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws one column per bar, in the order the bars were added. A bar grows up from the zero line
 * for positive values and down for negative ones; minValue and maxValue are the values at the
 * bottom and the top of the graph. Each label is written on the other side of the zero line.
 */
public final class BarGraph extends Gadget {

	public static final class Bar {
		String label;
		Color color;
		float value;

		Bar(String label, Color color, float value) {
			this.label = label;
			this.color = color;
			this.value = value;
		}
	}

	public List<Bar> barList = new ArrayList<Bar>();
	public float minValue = -1, maxValue = 1;

	public BarGraph(int y, int width, int height, Gadget parent) {
		super(0, y, width, height, parent);
	}

	public final void addBar(String label, Color color, float value) {
		barList.add(new Bar(label, color, value));
	}

	@Override
	public final void draw(int offX, int offY) {
		if (barList.isEmpty() || maxValue <= minValue)
			return;

		Engine e = skin.engine;
		offX += x;
		offY += y;

		// Same columns as the buttons of the RCI page: a 3 px margin on each side, for example a
		// width of 300 gives 9 columns of 32 px.
		int columnWidth = (width - 6) / barList.size();
		float zeroY = offY + height * maxValue / (maxValue - minValue);
		float labelHeight = skin.fontSmall.getHeight(0);

		// Zero line
		e.setColor(Colors.GRAY);
		e.drawImage(Resources.IMAGE_WORLD, offX + 3, Math.round(zeroY), width - 6, 1, Resources.FRAME_RECT);

		for (int i = 0; i < barList.size(); i++) {
			Bar bar = barList.get(i);
			float value = Math.max(Math.min(bar.value, maxValue), minValue);
			float barHeight = height * Math.abs(value) / (maxValue - minValue);
			int barX = offX + 3 + columnWidth * i;

			e.setColor(bar.color);
			if (value >= 0) {
				e.drawImage(Resources.IMAGE_WORLD, barX + 2, zeroY - barHeight, columnWidth - 4, barHeight, Resources.FRAME_RECT);
				e.setColor(Colors.BLACK);
				e.drawText(skin.fontSmall, bar.label, barX, zeroY + 1, columnWidth, labelHeight, 0.5f, 0);
			} else {
				e.drawImage(Resources.IMAGE_WORLD, barX + 2, zeroY, columnWidth - 4, barHeight, Resources.FRAME_RECT);
				e.setColor(Colors.BLACK);
				e.drawText(skin.fontSmall, bar.label, barX, zeroY - labelHeight - 1, columnWidth, labelHeight, 0.5f, 0);
			}
		}

		e.setColor(skin.colorDefault);
	}
}
