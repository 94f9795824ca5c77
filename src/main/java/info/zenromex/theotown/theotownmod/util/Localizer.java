/*
 * Formats money and diamond counts with the default locale's grouping and decimals, and appends a
 * fixed symbol to money.
 */
package info.zenromex.theotown.theotownmod.util;

import info.zenromex.theotown.theotownmod.resources.Settings;

public final class Localizer {

	public static String localizeMoney(long money, boolean plus) {
		if (Settings.shortMoney) {
			String[] postfixes = {"", "k", "M", "G", "T", "P", "E", "Z", "Y"};
			// The thousands group comes from the base-10 exponent. For example, 1,234,567 gives
			// exponent 6 and group 2, printed as 1.2M. For 0 the log is negative infinity, which
			// casts to a very negative int and is clamped to group 0.
			int thousand = (int) Math.floor(Math.log10(Math.abs((double) money)));
			thousand = Math.max(thousand / 3, 0);

			String postfix = postfixes[thousand];

			double rest = money / Math.pow(10, thousand * 3);
			String locRest = String.format(plus ? "%+.1f" : "%.1f", rest);
			return locRest + postfix + 'Ͳ';
		} else {
			return String.format(plus ? "%+,d" : "%,d", money) + 'Ͳ';
		}
	}

	public static String localizeDiamonds(long diamonds) {
		return String.format("%,d", diamonds);
	}
}
