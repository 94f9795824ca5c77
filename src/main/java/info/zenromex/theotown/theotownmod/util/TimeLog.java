/*
 * Keeps a smoothed interval per slot in shared static state. Each interval is the time between
 * successive log calls, whatever index those calls use.
 */
package info.zenromex.theotown.theotownmod.util;

import android.os.SystemClock;

public final class TimeLog {

	private static final float[] times = new float[32];
	private static long lastMS = -1;

	public static void log(int index) {
		long ms = SystemClock.uptimeMillis();
		if (lastMS >= 0) {
			int dMS = (int) (ms - lastMS);
			if (dMS < 1000) {
				// An exponential moving average with weight 0.1 on the new interval; for example,
				// an average of 10 and a 20 ms gap give 11. Gaps of a second or more are skipped,
				// but lastMS is still updated.
				times[index] = 0.9f * times[index] + 0.1f * dMS;
			}
		}
		lastMS = ms;
	}

	public static float getTime(int index) {
		return times[index];
	}
}
