package info.zenromex.theotown.theotownmod.stapel2d.gui;

import info.zenromex.theotown.theotownmod.stapel2d.key.KeyMapper;
import info.zenromex.theotown.theotownmod.stapel2d.touch.TouchUpdate;
import info.zenromex.theotown.theotownmod.stapel2d.util.ScreenRect;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the GUI tree. Positions are relative to the parent's client area, which lies inside its
 * padding. rect holds the bounds scaled by the engine's width and height ratios.
 */
public abstract class Gadget {
	protected Skin skin;
	protected Gadget parent;
	protected List<Gadget> children;
	protected Master master;
	protected ScreenRect rect;
	
	public String id;

	protected int x, y, width, height;
	protected int minWidth;
	protected int minHeight;
	protected int maxWidth;
	protected int maxHeight;
	protected int paddingLeft;
	protected int paddingTop;
	protected int paddingRight;
	protected int paddingBottom;
	
	protected boolean fillParent;
	protected int sensitiveKey;

	protected boolean visible;

	protected GadgetFilter filter;

	public Gadget(int x, int y, int width, int height, Gadget parent) {
		// Takes the parent's skin, joins the parent, then uses the tree root as master. The root
		// must be a Master, or the cast fails.
		this(x, y, width, height, parent.skin);
		parent.addChild(this);
		this.master = (Master) getAbsoluteParent();
	}

	protected Gadget(int x, int y, int width, int height, Skin skin) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.skin = skin;

		parent = null;
		children = new ArrayList<Gadget>();
		visible = true;

		minWidth = 0;
		minHeight = 0;
		maxWidth = Integer.MAX_VALUE;
		maxHeight = Integer.MAX_VALUE;
		paddingLeft = 0;
		paddingTop = 0;
		paddingRight = 0;
		paddingBottom = 0;

		fillParent = false;
		sensitiveKey = -1;

		// This runs before any subclass constructor body, so layout overrides see uninitialised
		// subclass fields.
		layout();
	}

	public Gadget(Gadget parent) {
		this(0, 0, 0, 0, parent);
		// fillParent is set after the first layout, so layout runs again to take the parent's
		// client size.
		fillParent = true;
		layout();
	}

	public void addChild(Gadget gadget) {
		// A gadget has one parent, so it is removed from the old parent's children first.
		if (gadget.parent != null) {
			gadget.parent.children.remove(gadget);
		}
		children.add(gadget);
		gadget.parent = this;

		if (gadget.parentHasToLayout()) {
			layout();
		}
	}

	public final int countChildren() {
		return children.size();
	}

	/**
	 * Provides a default draw method.<br>
	 * It draws the visible children, taking into account the position and padding of this gadget.
	 */
	public void draw(int absX, int absY) {
		drawChildren(absX, absY);
	}

	protected final void drawChildren(int absX, int absY) {

		absX += paddingLeft + x;
		absY += paddingTop + y;

		for (int i = 0; i < children.size(); i++) {
			Gadget g = children.get(i);
			if (!g.isVisible()) {
				continue;
			}

			// The filter is read before onUpdate runs, so afterDrawing goes to the filter in place
			// at that moment.
			GadgetFilter filter = g.getFilter();

			// onUpdate runs only for visible children, just before each one is drawn.
			g.onUpdate();

			g.draw(absX, absY);

			if (filter != null) {
				filter.afterDrawing(g, absX, absY);
			}

		}
	}
	
	protected final void drawNinePatch(int x, int y, int ninepatchID) {
		drawNinePatch(x, y, width, height, ninepatchID);
	}

	protected final void drawNinePatch(int x, int y, int width, int height, int ninepatchID) {
		// x and y are offsets; this gadget's own position is added to them.
		skin.engine.drawNinePatch(skin.img, this.x + x, this.y + y, width, height, ninepatchID);
	}

	/**
	 * Makes this gadget fill the client area of its parent.
	 */
	public final void fillParent() {
		fillParent = true;
		layout();
	}

	public Gadget findChildWithId(String id) {
		// id must not be null. The search is depth-first, checks this gadget before its children,
		// and returns the first match.
		if (id.equals(this.id)) {
			return this;
		}
		
		Gadget res = null;
		for (int i = 0; i < children.size() && res == null; i++) {
			res = children.get(i).findChildWithId(id);
		}
		
		return res;
	}
	
	/**
	 * Flushes this gadget and all its children.
	 */
	public void flush() {
		for (int i = 0; i < children.size(); i++) {
			children.get(i).flush();
		}
	}

	public void free() {
		// Backwards, since a freed dialog takes itself off its parent
		for (int i = children.size() - 1; i >= 0; i--) {
			children.get(i).free();
		}
		children.clear();
	}

	public final Gadget getAbsoluteParent() {
		Gadget gui = this;
		while (gui.parent != null) {
			gui = gui.parent;
		}
		return gui;
	}

	public final int getAbsoluteX() {
		// Adds the positions and left paddings of all ancestors. For example, x = 5 in a parent at
		// x = 10 with padding 3 gives 18.
		return (parent != null) ? (x + parent.getAbsoluteX() + parent.paddingLeft) : x;
	}

	public final int getAbsoluteY() {
		return (parent != null) ? (y + parent.getAbsoluteY() + parent.paddingTop) : y;
	}

	public final Gadget getChild(int index) {
		return children.get(index);
	}

	public final int getClientHeight() {
		return height - paddingTop - paddingBottom;
	}

	public final int getClientWidth() {
		return width - paddingLeft - paddingRight;
	}

	/**
	 * @return The gadget filter of this gadget (or null if none).
	 */
	public final GadgetFilter getFilter() {
		// Uses the gadget's own filter first, otherwise the master's; the master itself falls back
		// to none.
		return (filter != null) ? filter : ((master != this) ? (master.getFilter()) : (null));
	}

	public int getHeight() {
		return height;
	}

	public final int getPaddingBottom() {
		return paddingBottom;
	}

	/**
	 * @return The left padding of the client area of this gadget.
	 */
	public final int getPaddingLeft() {
		return paddingLeft;
	}

	public final int getPaddingRight() {
		return paddingRight;
	}

	public final int getPaddingTop() {
		return paddingTop;
	}

	public final Gadget getParent() {
		return parent;
	}

	/**
	 * @return The skin of this gadget.
	 */
	public final Skin getSkin() {
		return skin;
	}

	public final int getWidth() {
		return width;
	}

	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}

	public boolean isChildOf(Gadget gadget) {
		return parent == gadget || (parent != null && parent.isChildOf(gadget));
	}

	/**
	 * @return True if the filter allows clicks on this gadget.
	 */
	public final boolean isClickable() {
		GadgetFilter filter = getFilter();
		return (filter == null || filter.allowClick(this));
	}

	/**
	 * @return true if the gadget can be used (default behaviour is true).
	 */
	public boolean isEnabled() {
		return true;
	}

	/**
	 * Checks if the gadget is visible.
	 * 
	 * @return True if the gadget is visible.
	 */
	public boolean isVisible() {
		return visible;
	}

	/**
	 * Lays out the gadget on the screen and scales if necessary.
	 */
	public void layout() {
		// fillParent applies only with a parent; the gadget then takes the parent's client area at
		// 0,0.
		if (parent != null && fillParent) {
			x = 0;
			y = 0;
			width = parent.getClientWidth();
			height = parent.getClientHeight();
		}

		// The minimum wins over the maximum when they conflict. For example, max 50 and min 80
		// gives 80.
		width = Math.max(Math.min(width, maxWidth), minWidth);
		height = Math.max(Math.min(height, maxHeight), minHeight);

		float wRatio = skin.engine.getWidthRatio();
		float hRatio = skin.engine.getHeightRatio();

		// Layout units are divided by the engine ratios and rounded. For example, width 200 with
		// ratio 2 gives 100.
		rect = new ScreenRect(Math.round(getAbsoluteX() / wRatio), Math.round(getAbsoluteY() / hRatio), Math.round(width / wRatio), Math.round(height / hRatio));

		// Children are laid out after this size is final, so fillParent children see the new
		// client area.
		for (int i = 0; i < children.size(); i++) {
			children.get(i).layout();
		}
	}

	/**
	 * This method is called whenever this gadget has been clicked.
	 */
	protected void onClick() {

	}

	protected void onPress() {

	}

	protected void onRelease() {

	}

	/**
	 * This function is called before the gadget is drawn.
	 */
	protected void onUpdate() {

	}

	/**
	 * Returns true if the parent gadget must be informed when the this gadget changes its size. The default value is true and can be optimized by some subclasses.
	 * 
	 * @return True if the parent must be informed.
	 */
	public boolean parentHasToLayout() {
		return true;
	}

	protected final void performOnClick() {
		GadgetFilter filter = getFilter();
		// Clicks are dropped when the gadget is disabled or the filter refuses; filter.onClick
		// runs before the gadget's own onClick.
		if (isEnabled() && (filter == null || filter.allowClick(this))) {
			if (filter != null) {
				filter.onClick(this);
			}
			onClick();
		}
	}

	/**
	 * Pushes this gadget to the top, so it overlaps all others.
	 */
	public final void push() {
		Gadget cur = this;
		while (cur.parent != null) {

			Gadget parent = cur.parent;

			// Each level moves to the end of its parent's list. Later children are drawn over
			// earlier ones and get touch input first.
			if (parent.children.contains(cur) && parent.children.get(parent.children.size() - 1) != cur) {
				parent.children.remove(cur);
				parent.children.add(cur);
			}
			cur = cur.parent;
		}
	}
	
	public final void removeAllChildren() {
		while (!children.isEmpty()) {
			removeChild(children.get(0));
		}
	}
	
	public final void removeChild(Gadget child) {
		children.remove(child);
		child.parent = null;
		// The detached child is laid out without a parent, so fillParent no longer affects it.
		child.layout();
		layout();
	}

	/**
	 * Resets the state of the gadget and its children.
	 */
	public void reset() {
		for (Gadget g : children) {
			g.reset();
		}
	}

	public final void setFillParent() {
		// Clears fillParent without rerunning layout, so the current size stays until the next
		// layout.
		this.fillParent = false;
	}

	/**
	 * Sets a filter between the gadget and the events.
	 * 
	 * @param filter
	 *            Gadget filter or null to disable the filter.
	 */
	public final void setFilter(GadgetFilter filter) {
		this.filter = filter;
	}

	public final void setHeight(int height) {
		setShape(x, y, width, height);
	}

	public final void setMinimumSize() {
		// Fixed minimum width of 120 and no minimum height.
		minWidth = 120;
		minHeight = 0;
		layout();
	}

	public void setPadding(int pX) {
		setPadding(pX, pX);
	}

	public void setPadding(int pX, int pY) {
		setPadding(pX, pY, pX, pY);
	}

	public void setPadding(int sL, int sT, int sR, int sB) {
		paddingLeft = sL;
		paddingTop = sT;
		paddingRight = sR;
		paddingBottom = sB;
		layout();
	}

	public void setPosition(int x, int y) {
		setShape(x, y, width, height);
	}

	public final void setSensitiveKey(int sensitiveKey) {
		this.sensitiveKey = sensitiveKey;
	}

	public void setShape(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		layout();
	}

	public final void setSize(int width, int height) {
		setShape(x, y, width, height);
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public final void setWidth(int width) {
		setShape(x, y, width, height);
	}

	public final void setX(int x) {
		setShape(x, y, width, height);
	}

	public final void setY(int y) {
		setShape(x, y, width, height);
	}

	public final void updateKeyInput(KeyMapper key) {
		// first children because of priorities
		for (int i = 0; i < children.size(); i++) {
			children.get(i).updateKeyInput(key);
		}

		// The default sensitiveKey of -1 disables key clicks; key clicks pass the same checks as
		// performOnClick.
		if (sensitiveKey >= 0 && key.keyHit(sensitiveKey)) {
			performOnClick();
		}
	}

	public void updateTouchInput(TouchUpdate touch) {
		// children may be removed while handling the input
		for (int i = children.size() - 1; i >= 0; i = Math.min(i, children.size()) - 1) {
			Gadget g = children.get(i);
			if (g.isVisible()) {
				g.updateTouchInput(touch);
			}
		}
	}
}
