package info.zenromex.theotown.theotownmod.resources;

import java.util.Locale;

/**
 * Turns a duration into readable text.
 */
public final class TimeSpan {

	private static final int[] UNITS = {24 * 60 * 60 * 1000, 60 * 60 * 1000, 60 * 1000, 1000};
	private static final String[] UNIT_NAMES = {"d", "h", "min", "s"};

	private TimeSpan() {
	}

	/**
	 * Names the largest unit the duration holds and the next smaller one when it is not zero:
	 * 5400000 ms gives "1 h 30 min", 86400000 ms gives "1 d". Anything below a second gives "0 s".
	 *
	 * @param time duration in milliseconds
	 */
	public static String localize(int time) {
		int i = 0;
		while (i < UNITS.length - 1 && time < UNITS[i])
			i++;
		int count = time / UNITS[i];
		String text = String.format(Locale.getDefault(), "%d %s", count, UNIT_NAMES[i]);
		if (i + 1 < UNITS.length) {
			int rest = (time - count * UNITS[i]) / UNITS[i + 1];
			if (rest > 0)
				text += String.format(Locale.getDefault(), " %d %s", rest, UNIT_NAMES[i + 1]);
		}
		return text;
	}
}
