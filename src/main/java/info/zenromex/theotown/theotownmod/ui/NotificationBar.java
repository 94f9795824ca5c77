/*
 * Shows a single notification as a bar along the bottom of a parent gadget: an outlined icon,
 * scrolling text and one button per action, fading in over 800 ms. Callers fill in text, icon,
 * actions and important, then call build. build rebuilds the panel's children and stamps
 * buildTime, which the panel's draw reads each frame to compute the fade. free detaches and frees
 * the panel.
 */
package info.zenromex.theotown.theotownmod.ui;

import android.os.SystemClock;

import info.zenromex.theotown.theotownmod.map.components.NotificationAction;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Image;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Button;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Icon;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Panel;

import java.util.List;

public final class NotificationBar {

	public NotificationBar(Gadget parent) {
		this.parent = parent;
		// The panel's position and width come from the parent's client size at construction time
		// and are not updated afterwards.
		panel = new Panel(0, parent.getClientHeight() - NOTIFICATION_BAR_HEIGHT, parent.getClientWidth(), NOTIFICATION_BAR_HEIGHT, parent) {

			@Override
			public void draw(int xOffset, int yOffset) {
				Engine e = skin.engine;
				// Alpha is 255 times min(elapsed / 800, 1); for example, 400 ms after build gives
				// round(127.5), which is 128. Before the first build, buildTime is 0, so the bar
				// is fully opaque.
				e.setTransparency(Math.round(255f * Math.min(((float) (SystemClock.uptimeMillis() - buildTime)) / NOTIFICATION_ANIMATION_TIME, 1f)));
				if (important)
					e.setColor(Colors.LIGHT_ORANGE);
				// The background starts 36 px to the right, leaving the left square for the
				// notification icon.
				e.drawNinePatch(Resources.IMAGE_WORLD, x + xOffset + NOTIFICATION_CMD_WIDTH, y + yOffset, width - NOTIFICATION_CMD_WIDTH, height, Resources.NP_NOTIFICATION_BAR);
				e.setColor(Colors.WHITE);
				drawChildren(xOffset, yOffset);
				// Transparency is reset so that the fade does not carry over to gadgets drawn
				// later.
				e.setTransparency(255);
			}

			@Override
			protected void onUpdate() {
				super.onUpdate();
			}
		};
	}

	private Panel panel;
	long buildTime;
	private Gadget parent;

	public String text;
	public int icon;
	public List<NotificationAction> actions;
	public boolean important;

	private final int NOTIFICATION_BAR_HEIGHT = 36;
	private final int NOTIFICATION_CMD_WIDTH = 36;
	private final int NOTIFICATION_CMD_HEIGHT = 36;
	private final int NOTIFICATION_ANIMATION_TIME = 800;

	public void build() {
		// Children are cleared first, so calling build again replaces the controls instead of
		// stacking duplicates.
		panel.removeAllChildren();

		// x is the left edge of the button row, and buttons are placed right to left, so the first
		// action is rightmost. For example, with a width of 300 and two actions, the buttons sit
		// at 264 and 228, and x ends at 228.
		int x = panel.getClientWidth();

		if (actions != null)
			for (final NotificationAction action : actions) {
				x -= NOTIFICATION_CMD_WIDTH;
				Button but = new Button(x, 0, NOTIFICATION_CMD_WIDTH, NOTIFICATION_CMD_HEIGHT, panel) {

					@Override
					public void draw(int xOffset, int yOffset) {
						drawNinePatch(xOffset, yOffset, Resources.NP_NOTIFICATION_BAR_BUTTON);
						drawChildren(xOffset, yOffset);
					}

					@Override
					protected void onClick() {
						super.onClick();
						//Run the actual action
						action.getAction().run();
					}
				};
				but.id = action.id;

				new Icon(action.iconId, 0, but.getClientWidth(), but.getClientHeight(), but);
			}

		// The icon is outlined by drawing it in black four times, offset by one pixel left, right,
		// up and down, then in white on top.
		Icon notificationIcon = new Icon(icon, 0, NOTIFICATION_BAR_HEIGHT, NOTIFICATION_BAR_HEIGHT - 4, panel) {

			@Override
			public void draw(int xOffset, int yOffset) {
				Image img = skin.img;
				float dw = img.getWidth(frame);
				float dh = img.getHeight(frame);
				float x = this.x + xOffset + Math.round(alignmentX * (width - dw));
				float y = this.y + yOffset + Math.round(alignmentY * (height - dh));
				Engine e = skin.engine;
				//Border
				e.setColor(Colors.BLACK);
				drawIcon(skin.img, x + img.getHandleX(frame) + 1, y + img.getHandleY(frame), frame);
				drawIcon(skin.img, x + img.getHandleX(frame) - 1, y + img.getHandleY(frame), frame);
				drawIcon(skin.img, x + img.getHandleX(frame), y + img.getHandleY(frame) + 1, frame);
				drawIcon(skin.img, x + img.getHandleX(frame), y + img.getHandleY(frame) - 1, frame);
				//Content
				e.setColor(Colors.WHITE);
				drawIcon(skin.img, x + img.getHandleX(frame), y + img.getHandleY(frame), frame);
			}
		};
		// The label runs from 44 px up to x, filling the gap between the icon and the buttons.
		ScrollableTextFrame label = new ScrollableTextFrame(text, NOTIFICATION_BAR_HEIGHT + 8, 0, x - NOTIFICATION_BAR_HEIGHT - 8, panel.getClientHeight(), panel);
		label.setVerticalAlignment(0.5f);
		label.setFont(Resources.skin.fontSmall);
		label.setShowBorder();

		// Restamping the time restarts the fade-in on each build.
		buildTime = SystemClock.uptimeMillis();
	}

	public void free() {
		panel.getParent().removeChild(panel);
		panel.free();
	}
}
