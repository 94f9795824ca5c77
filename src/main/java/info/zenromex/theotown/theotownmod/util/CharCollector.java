package info.zenromex.theotown.theotownmod.util;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stapel2DGameContext;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

/**
 * This class can generate a string with all characters which are used in the city builder.
 * 
 * Included characters:
 * - A fixed set of text characters (A-Z, a-z, digits, common symbols and some accented letters)
 * - All characters contained in all translated strings
 * - All characters of numbers formatted with {@link String#format}
 * - Line breaks are excluded
 */
public final class CharCollector
{
	/**
	 * Each character appears once; the order follows HashSet iteration, not sorted.
	 */
	public static String collect(Stapel2DGameContext context)
	{
		Set<Character> chars = new HashSet<Character>();
		
		// Fixed set of chars
		String NATIVE_CHARACTERS = " ABCDEFGHIJKLMNOPQRSTUVWXYZÄÖÜ0123456789.,!?:;-=+/*_&()€@abcdefghijklmnopqrstuvwxyzäöüß#'%<>{}[]$\\ëô…êÉéûâèàçá\u00A0\"";
		for (int i = 0; i < NATIVE_CHARACTERS.length(); i++)
			chars.add(NATIVE_CHARACTERS.charAt(i));
		
		// Chars from translations
		try
		{
			// Treats every field of R.string as a static int string id.
			Field[] fields = R.string.class.getDeclaredFields();
			for (Field field : fields)
			{
				int id = field.getInt(null);
				String text = context.translate(id);
				for (int i = 0; i < text.length(); i++)
					chars.add(text.charAt(i));
			}
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		
		// Digits
		String DecimalFormatString = String.format("%1$,d %2$.0f", 123456789, 3.1415927f);
		for (int i = 0; i < DecimalFormatString.length(); i++)
			chars.add(DecimalFormatString.charAt(i));
		
		// Remove line breaks
		chars.remove('\n');
		
		// Convert to string
		StringBuilder result = new StringBuilder(chars.size());
		for (Character c : chars)
			result.append((char)c);
		return result.toString();
	}
}
