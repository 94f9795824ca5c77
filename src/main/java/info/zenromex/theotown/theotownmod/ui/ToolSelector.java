/*
 * A toggle button that owns a floating FlowPanel, created on the absolute parent, which holds the
 * selector's children and opens beside the button while it is pressed. openTo picks where the
 * panel opens: 0 to the right, 1 below as one column, 2 below in rows narrower than 300, 5 to the
 * left, and 4 never opens. addChild redirects children into the panel and links nested selectors
 * through selectorParent, so pressing a nested selector keeps its parent pressed. layout places
 * the panel against the button, and FlowPanel.layout arranges the children and sizes the panel.
 */
package info.zenromex.theotown.theotownmod.ui;

import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Panel;
import info.zenromex.theotown.theotownmod.stapel2d.gui.ToggleButton;

public class ToolSelector extends ToggleButton {
	public FlowPanel panel;

	public class FlowPanel extends Panel {

		private FlowPanel() {
			super(0, 0, 0, 0, ToolSelector.this.getAbsoluteParent());
		}

		@Override
		public final void layout() {
			// Holds the width from the previous pass; case 5 uses it to keep the panel's right
			// edge fixed.
			int preferredWidth = width;
			width = 0;
			height = 0;
			int linewidth = 0;
			int liney = 0;
			int lineheight = 0;
			switch (openTo) {
			case 0:
				for (int i = 0; i < children.size(); i++) {
					Gadget gadget = children.get(i);
					if (gadget.isVisible()) {
						// The row wraps once the next gadget would reach the screen's client
						// width. For example, with a row width of 60, a gadget width of 30, an
						// absolute x of 200 and padding 2, the total is 292, so with a client
						// width of 290 the gadget wraps.
						if (linewidth + gadget.getWidth() + getAbsoluteX() + getPaddingLeft() >= getAbsoluteParent()
								.getClientWidth()) {
							linewidth = 0;
							liney += lineheight;
							lineheight = 0;
						}
						gadget.setPosition(linewidth, liney);
						linewidth += gadget.getWidth();
						lineheight = Math.max(lineheight, gadget.getHeight());
						width = Math.max(width, linewidth);
						height = Math.max(height, liney + lineheight);
					}
				}
				break;
			case 1:
				// Unlike cases 0 and 5, cases 1 and 2 place every child, visible or not.
				for (int i = 0; i < children.size(); i++) {
					Gadget gadget = children.get(i);
					gadget.setPosition(0, height);
					width = Math.max(width, gadget.getWidth());
					height += gadget.getHeight();
				}
				break;
			case 2:
				for (int i = 0; i < children.size(); i++) {
					Gadget gadget = children.get(i);
					if (linewidth + gadget.getWidth() >= 300) {
						width = Math.max(width, linewidth);
						height += lineheight;
						linewidth = 0;
						lineheight = 0;
					}
					gadget.setPosition(linewidth, height);
					linewidth += gadget.getWidth();
					lineheight = Math.max(lineheight, gadget.getHeight());
				}
				width = Math.max(width, linewidth);
				height += lineheight;
				break;
			case 5:
				// x is shifted to the old right edge and later moved left by the new width plus
				// padding, so the panel grows leftward from that edge.
				x += preferredWidth;
				for (int i = 0; i < children.size(); i++) {
					Gadget gadget = children.get(i);
					if (gadget.isVisible()) {
						// The row wraps when the next gadget would cross the left screen edge.
						if (-linewidth - gadget.getWidth() + getAbsoluteX() - getPaddingRight() < 0) {
							linewidth = 0;
							liney += lineheight;
							lineheight = 0;
						}
						gadget.setPosition(linewidth, liney);
						linewidth += gadget.getWidth();
						lineheight = Math.max(lineheight, gadget.getHeight());
						width = Math.max(width, linewidth);
						height = Math.max(height, liney + lineheight);
					}
				}
				x -= width + paddingLeft + paddingRight;
				break;
			}
			// Padding is added only after the content has been measured.
			width += paddingLeft + paddingRight;
			height += paddingTop + paddingBottom;

			if (parent != null) {
				// Moves the panel up so its bottom stays within the parent's client height.
				y = Math.min(y, parent.getClientHeight() - height);
			}

			super.layout();
		}

		@Override
		public final boolean parentHasToLayout() {
			return false;
		}

		@Override
		public final void setVisible(boolean visible) {
			super.setVisible(visible);
			// Refreshes each nested selector's cached visibility, so examineVisibility overrides
			// take effect before the panel is laid out.
			for (int i = 0; i < children.size(); i++) {
				Gadget gadget = children.get(i);
				if (gadget instanceof ToolSelector) {
					((ToolSelector) gadget).visibleState = ((ToolSelector) gadget).examineVisibility();
				}
			}
			if (visible)
				layout();
		}

	}

	/**
	 * Cached result of examineVisibility; isVisible and isEnabled both return it.
	 */
	boolean visibleState = true;

	int openTo;

	public boolean activeZebra;

	public ToolSelector selectorParent;

	public ToolSelector(int icon, int openTo, Gadget parent) {
		super(0, 0, 30, 30, parent);

		this.openTo = openTo;
		setIcon(icon);

		panel = new FlowPanel() {
			@Override
			public final void draw(int x, int y) {
				drawNinePatch(x, y, Resources.NP_PANEL_FRAMED);
				drawChildren(x, y);
			}

			// The panel counts as a child of this selector and of its ancestors
			@Override
			public final boolean isChildOf(Gadget gadget) {
				return gadget == ToolSelector.this ? true : ToolSelector.this.isChildOf(gadget);
			}
		};
		panel.setVisible(false);
		panel.setPadding(2);

		parent.layout();
	}

	@Override
	public final void addChild(Gadget g) {
		// While panel is still null, children are added to the button itself.
		if (panel != null) {
			panel.addChild(g);
			if (g instanceof ToolSelector)
				((ToolSelector) g).selectorParent = this;
		} else
			super.addChild(g);
	}

	@Override
	public void draw(int x, int y) {
		skin.engine.setColor(Colors.WHITE);
		// The XOR makes the button look pressed while it is held down; when the pointer is over it
		// and it is already pressed, it shows the marked or default patch.
		drawNinePatch(x, y, ((isPressed() ^ over) ? skin.npButtonDown : (isMarked() ? skin.npButtonMarked
				: skin.npButtonDefault)));
		skin.engine.setColor(skin.colorDefault);
		drawChildren(x, y);
	}

	protected boolean examineVisibility() {
		return true;
	}

	@Override
	public final Gadget findChildWithId(String id) {
		// Children live in the panel, so the search continues there.
		return id.equals(this.id) ? this : panel.findChildWithId(id);
	}

	@Override
	public final boolean isEnabled() {
		return isVisible();
	}

	@Override
	public boolean isVisible() {
		return visibleState;
	}

	@Override
	public final void layout() {
		if (panel != null) {
			int clientWidth = getAbsoluteParent().getWidth();
			int clientHeight = getAbsoluteParent().getHeight();
			int childx;
			int childy;
			switch (openTo) {
			case 0:
				childx = getAbsoluteX() + getWidth();
				childy = getAbsoluteY() - panel.getPaddingTop();
				panel.setPosition(childx, childy);
				break;
			case 1:
				childx = getAbsoluteX() - panel.getPaddingLeft();
				// The panel is clamped between 0 and clientWidth minus its width. If the panel is
				// wider than the screen, the min wins and x becomes negative.
				childx = Math.max(0, childx);
				childx = Math.min(clientWidth - panel.getWidth(), childx);
				childy = getAbsoluteY() + getHeight();
				panel.setPosition(childx, childy);
				break;
			case 2:
				childx = getAbsoluteX() - panel.getPaddingLeft();
				childy = getAbsoluteY() + getHeight();
				panel.setPosition(childx, childy);
				break;
			case 5:
				childx = getAbsoluteX() - panel.getWidth();
				childy = getAbsoluteY() - panel.getPaddingTop();
				panel.setPosition(childx, childy);
				break;
			}

		}
		super.layout();
	}

	@Override
	public void onClick() {
		// Pressing an unpressed selector first resets its siblings, so only one stays pressed.
		if (!isPressed())
			parent.reset();
		super.onClick();
		panel.reset();
		// Resetting selectorParent also resets its panel and therefore this selector. The parent
		// and this selector are then pressed again, which reopens both panels and closes the other
		// nested panels.
		if (openTo != 4 && selectorParent != null && isPressed()) {
			selectorParent.reset();
			selectorParent.setPressed(true);
			setPressed(true);
		}
	}

	@Override
	public final void reset() {

		super.reset();
		panel.reset();
	}

	@Override
	public final void setPressed(boolean pressed) {
		super.setPressed(pressed);
		// The panel opens only while pressed, and never when openTo is 4.
		boolean open = openTo != 4 && isPressed();
		if (open)
			panel.push();
		panel.setVisible(open);
	}

}
