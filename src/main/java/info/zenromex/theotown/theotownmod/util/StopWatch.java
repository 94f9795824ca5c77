package info.zenromex.theotown.theotownmod.util;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Named timers that log elapsed uptime in milliseconds. start records a start time, step logs the
 * time since the previous step or start, and stop logs the total and forgets the timer. Both maps
 * share the same keys, and every method is synchronized on the class. Steps and stops for unknown
 * names are ignored.
 */
public final class StopWatch {

	private static Map<String, Long> entries = new HashMap<String, Long>();
	private static Map<String, Long> lastStep = new HashMap<String, Long>();

	public synchronized static void start(String setName) {
		// Restarting a running timer first stops it, logging its total, and then reports an error.
		if (entries.containsKey(setName)) {
			stop(setName);
			Log.e("StopWatch", "Watch " + setName + " has been stopped forcefully!");
		}
		// uptimeMillis counts time since boot excluding deep sleep, so wall clock changes do not
		// affect the timings.
		long time = SystemClock.uptimeMillis();
		entries.put(setName, time);
		lastStep.put(setName, time);
	}

	public synchronized static void step(String setName, String step) {
		if (entries.containsKey(setName)) {
			long time = SystemClock.uptimeMillis();
			long diff = time - lastStep.get(setName);
			Log.i("StopWatch", "Needed " + diff + "ms to process step " + step + " of " + setName);
			lastStep.put(setName, time);
		}
	}

	public synchronized static void stop(String setName) {
		if (entries.containsKey(setName)) {
			long diff = SystemClock.uptimeMillis() - entries.remove(setName);
			Log.i("StopWatch", "Needed " + diff + "ms to proceed " + setName);
			lastStep.remove(setName);
		}
	}
}
