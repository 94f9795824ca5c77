package info.zenromex.theotown.theotownmod.stapel2d.gui;

import java.util.ArrayList;
import java.util.List;

/**
 * This class stores the children of a master, so they can later be applied to another master.<br>
 * If all GUICache objects are invalidated, their gadgets are freed and the GUIs have to be recreated.
 *
 */
public final class GUICache{
	
	
	/**
	 * Caches that have been neither applied nor freed; invalidateAllCaches frees whatever remains
	 * here.
	 */
	private static List<GUICache> validCaches = new ArrayList<GUICache>();
	
	/**
	 * All children of the source.
	 */
	private List<Gadget> elements;
	/**
	 * The gadget filter of the source (null if none).
	 */
	private GadgetFilter filter;
	/**
	 * True if this cache has been invalidated and freed.
	 */
	public boolean invalid;
	
	public int targetWidth;
	
	public int targetHeight;
	
	/**
	 * Creates and initializes a new GUI cache with a master as source.
	 * 
	 * @param gui
	 *            Source master.
	 */
	public GUICache(Master gui) {
		targetWidth = gui.getWidth();
		targetHeight = gui.getHeight();
		elements = new ArrayList<Gadget>();
		for (int i = 0; i < gui.countChildren(); i++)
			elements.add(gui.getChild(i));
		// The source master is emptied, so the gadgets are held only by this cache until it is
		// applied.
		gui.children.clear();

		filter = gui.getFilter();
		
		validCaches.add(this);
	}
	
	public static void invalidateAllCaches() {
		// free removes the head from the list, so this loop ends once every cache has been freed.
		while (!validCaches.isEmpty()) {
			validCaches.get(0).invalid = true;
			validCaches.get(0).free();
		}
	}
	
	private void setMaster(Gadget gui, Master master) {
		gui.master = master;
		for (int i = 0; i < gui.countChildren(); i++) {
			setMaster(gui.getChild(i), master);
		}
	}
	
	/**
	 * Puts all children from the cache to the target master.
	 * 
	 * @param target
	 *            Target master.
	 */
	public final void apply(Master target) {
		target.setFilter(filter);

		for (int i = 0; i < elements.size(); i++) {
			Gadget g = elements.get(i);
			g.parent = target;
			target.children.add(g);
			// Every descendant needs the new master, because getFilter falls back to the master's
			// filter.
			setMaster(g, target);
		}
		// An applied cache is no longer freed by invalidateAllCaches.
		validCaches.remove(this);
	}
	
	/**
	 * Frees all gadgets in this cache and removes it from the valid caches.
	 */
	public final void free() {
		for (int i = 0; i < elements.size(); i++) {
			elements.get(i).free();	
		}
		validCaches.remove(this);
	}
}
