/*
 * Shows a scrolling credits panel of stacked buttons that drift upward on their own, follow touch
 * drags, and wrap around without end. addTopic and addCharacter append the buttons as children.
 * onUpdate moves shiftY on each update, places the children one below another from that offset,
 * and wraps shiftY by contentHeight. draw paints the children twice, with the second copy one
 * contentHeight lower, so the list stays continuous as its top scrolls away.
 */
package info.zenromex.theotown.theotownmod.ui;

import android.os.SystemClock;

import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stapel2DGameContext;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Button;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Icon;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Label;
import info.zenromex.theotown.theotownmod.stapel2d.gui.SensitiveGadget;
import info.zenromex.theotown.theotownmod.stapel2d.gui.TextFrame;

public final class Credits extends SensitiveGadget {
	
	/**
	 * Vertical position of the first child in pixels. It is a float so that small per-update
	 * drifts add up.
	 */
	private float shiftY;
	/**
	 * The sum of all child heights plus a 20 px gap, as last computed in onUpdate; draw shifts the
	 * second copy of the list by this amount.
	 */
	private int contentHeight;
	private Stapel2DGameContext context;

	public Credits(int width, int height, Gadget parent, Stapel2DGameContext context) {
		super(-1, -1, width, height, parent);
		this.context = context;
		greedy = true;
	}

	public final void addCharacter(final Character character) {
		// Only the children are drawn, so the entry has no frame of its own.
		Button button = new Button(0, 0, getClientWidth(), 30, this) {
			@Override
			public final void draw(int offX, int offY) {
				drawChildren(offX, offY);
			}
			
			@Override
			protected final void onClick() {
				Runnable r = character.onClick();
				if (r != null)
					r.run();
			}
		};
		
		
		// The name takes the left half and is right-aligned, and the icon starts 10 px past the
		// middle. With a client width of 200, the label spans 0 to 100 and the icon starts at 110
		// with a width of 90.
		int w = button.getClientWidth() / 2;
		Label label = new Label(character.getName(), 0, 0, w, button.getClientHeight(), button);
		label.setColor(Colors.YELLOW);
		label.setAlignment(1, 0.5f);
		
		// An icon of -1 means the character has no icon.
		if (character.getIcon() != -1) {
			new Icon(character.getIcon(), w + 10, button.getClientWidth() - w - 10, button.getClientHeight(), button).setAlignment(0, 0.5f);
		}
	}
	
	public final void addTopic(int icon, String topic, final Runnable onClick) {
		// The height starts at 0 and is set at the end from the padding plus the measured content.
		Button button = new Button(0, 0, getClientWidth(), 0, this) {
			@Override
			public final void draw(int offX, int offY) {
				drawChildren(offX, offY);
			}
			
			@Override
			protected final void onClick() {
				if (onClick != null)
					onClick.run();
			}
		};
		button.setPadding(5, 15, 5, 0);
		
		// y adds up the content height: 30 for the icon when there is one, then the height of the
		// text.
		int y = 0;
		
		if (icon != -1) {
			Icon iconView = new Icon(icon, 0, 0, 0, button);
			iconView.fillParent();
			iconView.setAlignment(0.5f, 0);
			
			y += 30;
		}
		
		TextFrame label = new TextFrame(topic, 0, y, button.getClientWidth(), 0, button);
		label.setAlignment(0.5f, 0.5f);
		label.setColor(Colors.WHITE);
		label.setFont(skin.fontBig);
		// The height is recalculated from the text so that topics wrapping onto several lines get
		// enough room.
		label.setSize(label.getWidth(), label.calculateTextHeight());
		y += label.getHeight();
		
		button.setSize(button.getWidth(), button.getPaddingTop() + y + button.getPaddingBottom());
		
	}

	@Override
	public final void draw(int offX, int offY) {
		skin.engine.setColor(Colors.BLACK);
		skin.engine.setTransparency(150);
		drawNinePatch(offX, offY, skin.npPanel);
		
		skin.engine.setTransparency(255);
		skin.engine.setColor(skin.colorDefault);
		
		// Clipping to the client area keeps children that have scrolled past the panel from being
		// drawn outside it.
		skin.engine.setClipRect(getAbsoluteX() + paddingLeft, getAbsoluteY() + paddingTop, 
				getClientWidth(), getClientHeight());
		
		drawChildren(offX, offY);
		// The second pass one contentHeight lower fills the gap left as the first copy scrolls up.
		drawChildren(offX, offY + contentHeight);
		
		skin.engine.clipping = false;
	}
	
	@Override
	protected final void onUpdate() {
		super.onUpdate();
		
		// With no touch, the list drifts up by 16 times context.deltaTime on each update.
		if (tp == null)
			shiftY -= 16 * context.deltaTime;
		else {
			// While touched, the list follows the touch's vertical speed, scaled by the engine's
			// height ratio.
			shiftY += tp.getYSpeed() * skin.engine.getHeightRatio();
			
			// Once the touch has lasted over 100 ms or moves faster than 10, flush() is called on
			// every child on each update.
			if (SystemClock.uptimeMillis() - tp.timestamp > 100 || Math.abs(tp.getYSpeed()) > 10) {
				for (int i = 0; i < children.size(); i++)
					children.get(i).flush();
			}
		}
		
		// Positions are rebuilt on every update, so children added later join the sequence at
		// once.
		int acc = 0;
		for (Gadget g : children) {
			g.setPosition(0, Math.round(shiftY + acc));
			acc += g.getHeight();
		}
		contentHeight = acc + 20;
		
		// The wrap keeps shiftY in (-acc, contentHeight - acc]. With children totalling 480
		// (contentHeight 500), a shiftY of -480 becomes 20 and a shiftY of 21 becomes -479.
		if (shiftY + acc <= 0)
			shiftY += contentHeight;
		else if (shiftY + acc > contentHeight)
			shiftY -= contentHeight;
	}
	
	/**
	 * One credited entry. getIcon returns -1 for no icon, and onClick may return null when a tap
	 * should do nothing.
	 */
	public interface Character {
		
		public String getName();
		
		public int getIcon();
		
		public Runnable onClick();
		
	}
	
}
