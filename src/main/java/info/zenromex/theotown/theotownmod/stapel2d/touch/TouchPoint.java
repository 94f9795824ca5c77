package info.zenromex.theotown.theotownmod.stapel2d.touch;

import android.os.SystemClock;

/**
 * One finger on the screen. Positions are in screen pixels. TouchMapper writes the live point and
 * hands its ghost, a copy filled once per update, to the GUI. Points compare by identity.
 */
public final class TouchPoint implements Cloneable {
	/**
	 * Pointer id of the motion events.
	 */
	public int id;
	/**
	 * True for the first finger of a gesture.
	 */
	public boolean primary;
	public float x, y;
	/**
	 * Position at the previous update; the speed is measured from it.
	 */
	private float lastX, lastY;
	/**
	 * Position where the finger went down.
	 */
	public float firstX, firstY;
	/**
	 * Uptime in ms when the finger went down.
	 */
	public long timestamp;
	/**
	 * Becomes false one update after the finger was lifted.
	 */
	public boolean valid;
	/**
	 * The copy the GUI sees; only set on live points.
	 */
	public TouchPoint ghost;

	public TouchPoint(int id, boolean primary, float x, float y) {
		this.id = id;
		this.primary = primary;
		this.x = x;
		this.y = y;
		lastX = firstX = x;
		lastY = firstY = y;
		timestamp = SystemClock.uptimeMillis();
		valid = true;
	}

	@Override
	public TouchPoint clone() {
		try {
			return (TouchPoint) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Copies the state of another point, but not its ghost.
	 */
	public void fillWith(TouchPoint src) {
		id = src.id;
		primary = src.primary;
		x = src.x;
		y = src.y;
		lastX = src.lastX;
		lastY = src.lastY;
		firstX = src.firstX;
		firstY = src.firstY;
		timestamp = src.timestamp;
		valid = src.valid;
	}

	/**
	 * @return Movement in x since the previous update.
	 */
	public float getXSpeed() {
		return x - lastX;
	}

	/**
	 * @return Movement in y since the previous update.
	 */
	public float getYSpeed() {
		return y - lastY;
	}

	public void setLastPosition(float lastX, float lastY) {
		this.lastX = lastX;
		this.lastY = lastY;
	}
}
