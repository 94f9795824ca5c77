package info.zenromex.theotown.theotownmod.stapel2d.gui;

/**
 * Interface to add special behaviour to already existing gadgets.<br>
 * It allows drawing extra things after a gadget has been drawn and controlling whether clicks on a gadget are allowed.
 * <br><br>
 * To remove a filter write something like this:
 * <code>gadget.setFilter(null);</code>
 */
public interface GadgetFilter {

	/**
	 * This method is called after the gadget has been drawn on the screen.
	 * 
	 * @param caller Gadget instance
	 * @param absoluteX Absolute x-position used for drawing the gadget
	 * @param absoluteY Absolute y-position used for drawing the gadget
	 */
	public void afterDrawing(Gadget caller, int absoluteX, int absoluteY);
	
	/**
	 * This method is called after an item in a list has been drawn and can be used to draw things on it.
	 * 
	 * @param caller Gadget instance
	 * @param selected True if the item is selected
	 * @param item The drawn item
	 * @param absoluteX Absolute x-position
	 * @param absoluteY Absolute y-positon
	 */
	public void afterDrawingItem(Gadget caller, boolean selected, ListItem item, int absoluteX, int absoluteY);
	
	/**
	 * Decides whether a click on a gadget is allowed.
	 * @param caller Gadget instance
	 * @return True if the click is allowed.
	 */
	public boolean allowClick(Gadget caller);
	
	/**
	 * This method is called just before the onClick() method of the gadget is called.
	 * @param caller Gadget instance
	 */
	public void onClick(Gadget caller);
	
}
