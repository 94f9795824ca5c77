package info.zenromex.theotown.theotownmod.ui;

import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Button;
import info.zenromex.theotown.theotownmod.stapel2d.gui.ElementLine;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Label;
import info.zenromex.theotown.theotownmod.stapel2d.gui.LineLayout;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Master;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Panel;

/**
 * Modal dialog on top of a master. It covers the whole master with a dimmed backdrop that takes
 * all touches and shows a centred window made of a title line, a content pane (holding the
 * scrollable text as its first child) and a control line with buttons. The dialog is visible once
 * constructed.
 */
public class Dialog extends Panel {

	public Label lblTitle;
	public ScrollableTextFrame lblText;
	public Panel contentPane;
	public ElementLine lineControl;
	/**
	 * Button that is clicked when the dialog is cancelled (back key or a click on the backdrop).
	 */
	public Button cancelButton;

	private Panel window;

	public Dialog(int icon, String title, String text, Master master) {
		this(icon, title, text, 350, 220, master);
	}

	public Dialog(int icon, String title, String text, int width, int height, Master master) {
		super(0, 0, master.getClientWidth(), master.getClientHeight(), master);

		width = Math.min(width, master.getClientWidth());
		height = Math.min(height, master.getClientHeight());

		window = new Panel((getClientWidth() - width) / 2, (getClientHeight() - height) / 2, width, height, this) {

			@Override
			public void draw(int offX, int offY) {
				drawNinePatch(offX, offY, skin.npWindow);
				drawChildren(offX, offY);
			}
		};
		window.setPadding(4);

		// Title line of 30 px, then the content pane and the 34 px control line directly below it.
		int titleHeight = 30;
		int lineHeight = 34;
		Gadget titleLine = new Gadget(0, 0, window.getClientWidth(), titleHeight, window) {
		};
		new ShadowedIcon(icon, titleHeight, titleHeight, titleLine);
		lblTitle = new ShadowedLabel(title, titleHeight + 4, 0, titleLine.getClientWidth() - titleHeight - 4, titleHeight, titleLine);
		lblTitle.setFont(Resources.skin.fontBig);
		lblTitle.setColor(Colors.WHITE);

		contentPane = new Panel(0, titleHeight, window.getClientWidth(), window.getClientHeight() - titleHeight - lineHeight, window) {

			@Override
			public void draw(int offX, int offY) {
				drawChildren(offX, offY);
			}
		};
		contentPane.setPadding(2);

		lblText = new ScrollableTextFrame(text, 0, 0, contentPane.getClientWidth(), contentPane.getClientHeight(), contentPane);
		lblText.setShowBorder();

		lineControl = new ElementLine(0, 0, contentPane.getY() + contentPane.getHeight(), window.getClientWidth(), lineHeight, window);
		lineControl.setPadding(2, 0, 2, 2);
	}

	/**
	 * Adds a button to the control line, on the left if left is true, otherwise on the right. A
	 * click runs the action (which may be null) and then closes the dialog. Left buttons are the
	 * cancel-type ones, so they also become the cancel button.
	 */
	public IconButton addButton(int icon, String text, final Runnable action, boolean left) {
		LineLayout layout = left ? lineControl.firstPart : lineControl.thirdPart;
		IconButton button = new IconButton(icon, text, 0, 0, 0, lineControl.getClientHeight(), layout) {

			@Override
			protected void onClick() {
				super.onClick();
				if (action != null) {
					action.run();
				}
				Dialog.this.setVisible(false);
			}
		};
		if (left) {
			cancelButton = button;
		}
		return button;
	}

	/**
	 * Adds a left button that only closes the dialog and is clicked on cancel.
	 */
	public IconButton addCancelButton(int icon, String text) {
		return addButton(icon, text, null, true);
	}

	public void addHiddenCancelButton() {
		addHiddenCancelButton(null);
	}

	/**
	 * Adds an invisible cancel button that runs onCancel (which may be null) and closes the
	 * dialog. It works without a control line, because it is only ever clicked by a cancel.
	 */
	public void addHiddenCancelButton(final Runnable onCancel) {
		cancelButton = new Button(0, 0, 0, 0, lineControl.secondPart) {

			@Override
			protected void onClick() {
				super.onClick();
				if (onCancel != null) {
					onCancel.run();
				}
				Dialog.this.setVisible(false);
			}
		};
		cancelButton.setVisible(false);
	}

	/**
	 * Removes all buttons of the control line, including the cancel button.
	 */
	public void clearButtons() {
		lineControl.firstPart.removeAllChildren();
		lineControl.secondPart.removeAllChildren();
		lineControl.thirdPart.removeAllChildren();
		cancelButton = null;
	}

	/**
	 * Uses the dialog as a host for content, which has already been created in the content pane:
	 * the window takes the size of the content (plus the title line) and is centred again. The
	 * control line is not shown.
	 */
	public void abuseFor(Gadget content) {
		lineControl.setVisible(false);
		content.setPosition(0, 0);
		contentPane.setSize(content.getWidth() + contentPane.getPaddingLeft() + contentPane.getPaddingRight(),
				content.getHeight() + contentPane.getPaddingTop() + contentPane.getPaddingBottom());

		int width = Math.min(contentPane.getWidth() + window.getPaddingLeft() + window.getPaddingRight(), getClientWidth());
		int height = Math.min(contentPane.getY() + contentPane.getHeight() + window.getPaddingTop() + window.getPaddingBottom(), getClientHeight());
		window.setShape((getClientWidth() - width) / 2, (getClientHeight() - height) / 2, width, height);
		lblTitle.getParent().setWidth(window.getClientWidth());
		lblTitle.setWidth(lblTitle.getParent().getClientWidth() - lblTitle.getX());
	}

	/**
	 * Hides the control line and gives its height to the content pane.
	 */
	public void removeControlLine() {
		lineControl.setVisible(false);
		contentPane.setHeight(contentPane.getHeight() + lineControl.getHeight());
		lblText.setHeight(contentPane.getClientHeight());
	}

	@Override
	public void draw(int offX, int offY) {
		// Dim everything below the dialog.
		Engine e = skin.engine;
		e.setColor(Colors.BLACK);
		e.setTransparency(120);
		e.drawImage(Resources.IMAGE_WORLD, x + offX, y + offY, width, height, Resources.FRAME_RECT);
		e.setColor(skin.colorDefault);
		e.setTransparency(255);

		drawChildren(offX, offY);
	}

	/**
	 * Frees the dialog and takes it off its master, so it no longer counts as open.
	 */
	@Override
	public void free() {
		super.free();
		setVisible(false);
		if (getParent() != null) {
			getParent().removeChild(this);
		}
	}

	/**
	 * A click on the backdrop cancels the dialog.
	 */
	@Override
	protected void onClick() {
		super.onClick();
		if (cancelButton != null) {
			cancelButton.click();
		}
	}

	/**
	 * Shows the dialog in front of all other gadgets, or hides it. A hidden dialog can be shown
	 * again.
	 */
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			push();
		}
	}
}
