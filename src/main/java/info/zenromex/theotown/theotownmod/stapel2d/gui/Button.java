package info.zenromex.theotown.theotownmod.stapel2d.gui;

import android.os.SystemClock;

import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;

/**
 * This class represents buttons in the Stapel2D GUI System.
 * Buttons can have an icon and/or a text.
 * Their appearance changes if they are pressed down or marked.
 */
public class Button extends SensitiveGadget{
	/**
	 * Is the button marked?
	 */
	public boolean marked;
	/**
	 * The text of the button.
	 */
	protected Label text;
	/**
	 * The icon of the button, if wanted.
	 */
	protected Icon icon;
	/**
	 * Is the button pressed down?
	 */
	protected boolean down;
		
	public Button(int x, int y, int width, int height, Gadget parent) {
		super(x, y, width, height, parent);
		down = false;
		
		// Label and icon fill the button and stay centered in it.
		text = new Label(null, 0, 0, 0, 0, this);
		text.fillParent = true;
		text.setAlignment(0.5f, 0.5f);
		
		icon = new Icon(-1, 0, 0, 0, this);
		icon.fillParent = true;
		icon.setAlignment(0.5f, 0.5f);
	}
	
	/**
	 * Simulates a click.
	 */
	public final void click() {
		// Goes through the same enabled and filter checks as a real click.
		performOnClick();
	}
	
	@Override
	public void draw(int offsetX, int offsetY) {
		Engine e = skin.engine;
	
		if (!isEnabled()) {
			// Disabled buttons are drawn with transparency 100 out of 255.
			e.setTransparency(100);
		}
		
		if (isMarked() && isEnabled()) {
			if (!isPressed()) {
				drawNinePatch(offsetX, offsetY, skin.npButtonDefault);

				// Pulsing overlay for marked buttons
				e.setTransparency(Math.round(255f * ((float) Math.sin(SystemClock.uptimeMillis() % 1440 / 1440f * 2f * Math.PI) * 0.5f + 0.5f)));
				drawNinePatch(offsetX, offsetY, skin.npButtonMarked);
				// Restores full opacity so later drawing is not affected by the pulse.
				e.setTransparency(255);	
			}
			else {
				drawNinePatch(offsetX, offsetY, skin.npButtonDown);
			}
		}
		else {
			drawNinePatch(offsetX, offsetY, isPressed() ? skin.npButtonDown : skin.npButtonDefault);
		}

		drawChildren(offsetX, offsetY);

		if (!isEnabled()) {
			e.setTransparency(255);
		}
	}

	public final String getText() {
		return text.getText();
	}

	public boolean isMarked() {
		return marked;
	}
	
	protected boolean isPressed() {
		return down;
	}
	
	@Override
	protected void onClick() {
		super.onClick();

		// The master is notified after the base click handling.
		master.informAboutClickOn();
	}

	@Override
	protected void onPress() {
		super.onPress();
		
		// A disabled button never shows as pressed, but a release always clears the pressed state.
		if (isEnabled()) {
			down = true;
		}
	}
	
	@Override
	protected void onRelease() {
		super.onRelease();

		down = false;
	}

	/**
	 * Sets the frame of the icon.
	 * 
	 * @param icon New frame.
	 */
	public final void setIcon(int icon) {
		this.icon.setFrame(icon);
	}
	
	/**
	 * Sets the shown text.
	 * 
	 * @param text New text.
	 */
	public void setText(String text) {
		this.text.setText(text);
	}
}
