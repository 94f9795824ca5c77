/*
 * Supplies one line of debug text plus its colour, white unless overridden.
 */
package info.zenromex.theotown.theotownmod.ui;

import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Color;

public abstract class DebugInfo {
	
	public Color getColor() {
		return Colors.WHITE;
	}
	
	public abstract String getText();
	
}
