/*
 * List item whose reported height eases toward the subclass's target over 200 ms along a cosine
 * curve instead of jumping.
 */
package info.zenromex.theotown.theotownmod.ui;

import android.os.SystemClock;

import info.zenromex.theotown.theotownmod.stapel2d.gui.ListItem;

public abstract class SmoothHeightListItem extends ListItem {
	private long lastChange;
	private final int ANIMATION_TIME_DELTA = 200;
	private int lastHeight = -1;
	private int targetHeight = -1;
	
	public SmoothHeightListItem(String value) {
		super(value);
	}
	
	public abstract int getTargetHeight(boolean highlighted);
	
	@Override
	public final int getHeight(boolean highlighted) {
		int targetHeight = getTargetHeight(highlighted);
		// The first call starts at the target; lastChange is still 0, so the delta is large and
		// the target is returned unanimated.
		if (lastHeight == -1) {
			lastHeight = targetHeight;
			this.targetHeight = targetHeight;
		}
		long time = SystemClock.uptimeMillis();
		int timeDelta = (int) (time - lastChange);
		int height;
		if (timeDelta >= ANIMATION_TIME_DELTA) {
			height = this.targetHeight;
		} else {
			// Eases in and out: going from 40 to 80 px, at 100 ms the factor is 0.5 and the height
			// 60.
			float factor = (0.5f - 0.5f * (float) Math.cos(timeDelta / (float) ANIMATION_TIME_DELTA * Math.PI)); 
			height = lastHeight + Math.round(factor * (this.targetHeight - lastHeight));
		}
		// A new target restarts the animation from the height just returned, so a change
		// mid-animation continues from there; the new target takes effect from the next call.
		if (targetHeight != this.targetHeight) {
			lastHeight = height;
			this.targetHeight = targetHeight;
			lastChange = time;
		}
		return height;
	}
}
