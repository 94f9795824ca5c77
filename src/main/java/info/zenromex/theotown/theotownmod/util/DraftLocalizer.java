package info.zenromex.theotown.theotownmod.util;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.draft.BuildingDraft;
import info.zenromex.theotown.theotownmod.draft.Draft;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Translator;

import java.lang.reflect.Field;
import java.util.regex.Matcher;

/**
 * By draft localizer you can get the title and the text of a draft in the chosen language and
 * the title of a building by its id.
 * 
 * This class will search in the resources id class for a translation by the unified id, text or title and the tag.
 */
public final class DraftLocalizer
{
	private Translator translator;
	
	public DraftLocalizer(Translator translator)
	{
		this.translator = translator;
	}
	
	/**
	 * 
	 * Gets the translation of a text from the translation list.
	 * If there is no translation available, it will return the default value or, if that is null, the
	 * looked up identifier in angle brackets.
	 * 
	 * @param id id of the draft speaking in an unified way
	 * @param tag
	 * @param defaultValue default value, if there is no translation for the given id
	 * @return
	 */
	private String localize(String id, String tag, String defaultValue)
	{
		// The pattern quoteReplacement("$") matches a literal "$", so all dollar signs are
		// stripped. Example: id "park", tag "title" gives "draft_park_title".
		String identifier = "draft_" + id.replaceAll(Matcher.quoteReplacement("$"), "") + "_" + tag;
		
		Class<R.string> tClass = R.string.class;
		try
		{
			Field field = tClass.getDeclaredField(identifier);
			
			// The field must be a static int resource id.
			int strId = (Integer)field.get(null);

			return translator.translate(strId);
		}
		catch (NoSuchFieldException e)
		{
			// Wasn't found in the id class, return default value
			return defaultValue != null ? defaultValue : "<" + identifier + ">";
		}
		catch (IllegalAccessException e)
		{
			// On access failure the result is "", not the default value.
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Returns id if id is no decoration (does not start with "deco...").<br>
	 * On decoration id, the last two chars are replaced by "00".<br>
	 * 
	 * @param id id of the draft speaking in an unified way
	 * @return
	 */
	private static String processId(String id)
	{
		// For decos
		if (id.startsWith("deco"))
			id = id.substring(0, id.length() - 2) + "00";

		return id;
	}
	
	public final String getText(Draft draft)
	{
		return localize(processId(draft.getUnifiedId()), "text", draft.text);
	}
	
	public final String getTitle(Draft draft)
	{
		// Specifical names for generic buildings
		if (draft instanceof BuildingDraft)
		{
			BuildingDraft b = (BuildingDraft)draft;
			if (b.buildingType.rci)
				switch (b.buildingType)
				{
				case RESIDENTIAL:
					return translator.translate(R.string.draftselector_residential);
				case COMMERCIAL:
					return translator.translate(R.string.draftselector_commercial);
				case INDUSTRIAL:
					return translator.translate(R.string.draftselector_industrial);
				default:
					break;
				}
		}
		
		return localize(processId(draft.getUnifiedId()), "title", draft.title);
	}
	
	public final String getTitle(String id)
	{
		// No default is given, so a missing entry yields "<draft_..._title>".
		return localize(processId(id), "title", null);
	}
}
