/*
 * Draws an overlay that lists the text of each added DebugInfo, right-aligned, one line below
 * another, in the order they were added. Text and colour are read again on every draw, so the
 * lines stay current. The gadget's children are drawn afterwards.
 */
package info.zenromex.theotown.theotownmod.ui;

import info.zenromex.theotown.theotownmod.stapel2d.drawing.Color;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Image;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;

import java.util.ArrayList;
import java.util.List;

public class DebugLayer extends Gadget {

	private List<DebugInfo> infos;
	
	public DebugLayer(Gadget parent) {
		super(parent);
		
		setPadding(0);
		
		infos = new ArrayList<>();
	}
	
	public final void addInfo(DebugInfo info) {
		infos.add(info);
	}

	@Override
	public void draw(int offX, int offY) {
		Engine engine = skin.engine;
		Image font = skin.fontSmall;
		// Lines start at the top offset and move down by one font line height each.
		float y = offY;
		engine.setBlending(1);
		for (DebugInfo ti : infos) {
			String text = ti.getText();
			Color color = ti.getColor();
			
			// right aligned lines, one below the other
			float w = font.getWidth(text);
			float h = font.getHeight(0);
			// Each line ends at the gadget's width, so lines of different lengths share a right
			// edge.
			float x = width - w;
			engine.setColor(color);
			engine.drawText(font, text, x, y);
			y += h;
		}
		engine.setBlending(0);
		// The colour is reset so the children drawn next do not inherit the last line's colour.
		engine.setColor(skin.colorDefault);
		
		super.draw(offX, offY);
	}
	
}
