/*
 * Turns a "ground" JSON draft into a GroundDraft and registers it in the global ground lists,
 * replacing any earlier draft with the same id. Water and land grounds differ in which frames are
 * read, which list they join and their default minimap colours.
 */
package info.zenromex.theotown.theotownmod.draftloader;

import info.zenromex.theotown.theotownmod.draft.Draft;
import info.zenromex.theotown.theotownmod.draft.GroundDraft;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Color;

import org.json.JSONException;

public final class GroundDraftLoader extends DraftLoader {
	/**
	 * Returns the colour stored under key, or defaultColor when loadColor gives null.
	 */
	private Color optColor(String key, Color defaultColor) throws JSONException {
		Color color = loadColor(key);
		if (color != null) {
			return color;
		} else {
			return defaultColor;
		}
	}

	@Override
	public final String[] getLoadingTags()
	{
		return new String[] { "ground" };  
	}

	@Override
	public final Draft load() throws JSONException
	{
		GroundDraft draft = new GroundDraft();

		// Edge frames are anchored with a fixed handle at x 0, y 9, whatever the image size.
		ImageHandler imgHandler = new ImageHandler() 
		{
			@Override
			public final int getHandleX(int srcWidth) 
			{
				return 0;
			}
			
			@Override
			public final int getHandleY(int srcWidth, int srcHeight)
			{
				return 9;
			}
		};

		loadDefaults(draft);

		draft.frames = loadFrames("frames");

		draft.edgeFrames = loadFrames("edge frames", imgHandler);

		draft.isWater = src.optBoolean("water");

		if (!draft.isWater)
		{
			draft.borderFrames = loadFrames("border frames");
			draft.edgeBorderFrames = loadFrames("edge border frames", imgHandler);
		}

		// Needs draft.id from loadDefaults. The old draft is removed from the list its own water
		// flag selects, which may differ from the new draft's list. A non-ground draft under the
		// same id makes this cast throw.
		GroundDraft preDraft = (GroundDraft) Drafts.ALL.get(draft.id);
		if (preDraft != null)
		{
			if (preDraft.isWater) 
				Drafts.WATER_TILES.remove(preDraft);
			else
				Drafts.LAND_TILES.remove(preDraft);
			Drafts.GROUNDS.remove(preDraft);
		}
		if (draft.isWater)
			Drafts.WATER_TILES.add(draft);
		else
			Drafts.LAND_TILES.add(draft);

		Drafts.GROUNDS.add(draft);

		draft.autoBuild = src.optBoolean("auto build", true);

		draft.mapColor = draft.isWater ? new Color(72, 93, 96) : new Color(68, 96, 48);
		draft.mapColorWinter = draft.isWater ? new Color(72, 93, 96) : new Color(239, 239, 239);

		draft.mapColor = optColor("map color", draft.mapColor);
		draft.mapColorWinter = optColor("map color winter", draft.mapColorWinter);

		return draft;
	}
}
