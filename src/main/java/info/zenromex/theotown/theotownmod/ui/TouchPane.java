/*
 * Turns a short tap into a click. When the primary touch point lifts within 800 ms and has moved
 * less than 5 units from where it started, measured after scaling by the engine's width and height
 * ratios, clickAt receives the scaled release position.
 */
package info.zenromex.theotown.theotownmod.ui;

import android.os.SystemClock;

import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;
import info.zenromex.theotown.theotownmod.stapel2d.gui.MultiSensitiveGadget;
import info.zenromex.theotown.theotownmod.stapel2d.touch.TouchPoint;

public abstract class TouchPane extends MultiSensitiveGadget {

	public TouchPane(Gadget parent) {
		super(parent);
	}

	@Override
	protected final void onRemoveTouchPoint(TouchPoint touchPoint) {
		// Consider only the primary touch point
		if (!touchPoint.primary)
			return;

		// Consider only short touches
		if (SystemClock.uptimeMillis() - touchPoint.timestamp > 800)
			return;

		// Consider only touches with a small displacement
		float diffX = (touchPoint.x - touchPoint.firstX) * skin.engine.getWidthRatio();
		float diffY = (touchPoint.y - touchPoint.firstY) * skin.engine.getHeightRatio();
		// A displacement of 3 by 4 gives a distance of exactly 5, which is treated as a drag and
		// ignored.
		double distance = Math.sqrt(diffX * diffX + diffY * diffY);
		if (distance >= 5)
			return;

		// The click position is scaled by the same ratios as the displacement.
		clickAt(Math.round(touchPoint.x * skin.engine.getWidthRatio()),
				Math.round(touchPoint.y * skin.engine.getHeightRatio()));
	}

	protected abstract void clickAt(int x, int y);

}
