/*
 * Gadget with three LineLayout children, created with the factors 0.0, 0.5 and 1.0 and one shared
 * pixel shift. Drawing it only draws these children.
 */
package info.zenromex.theotown.theotownmod.stapel2d.gui;

public class ElementLine extends Gadget{
	
	public LineLayout firstPart;
	public LineLayout secondPart;
	public LineLayout thirdPart;

	public ElementLine(int relativeShiftPixel, int x, int y, int width, int height, Gadget parent) {
		super(x, y, width, height, parent);

		firstPart = new LineLayout(0.0f, relativeShiftPixel, this);
		secondPart = new LineLayout(0.5f, relativeShiftPixel, this);
		thirdPart = new LineLayout(1.0f, relativeShiftPixel, this);
	}
	
	@Override
	public void draw(int offsetX, int offsetY) {
		drawChildren(offsetX, offsetY);
	}

}
