/*
 * Builds a CarDraft from its frames, capacity, animation spots, road flags and speed. Frames of
 * "v2" cars are reordered and get image handles, and the draft replaces any earlier car with the
 * same id in Drafts.CARS. Building car spawners look cars up by id, so cars must be loaded first.
 */
package info.zenromex.theotown.theotownmod.draftloader;

import info.zenromex.theotown.theotownmod.draft.AnimationDraft;
import info.zenromex.theotown.theotownmod.draft.CarAnimationSpot;
import info.zenromex.theotown.theotownmod.draft.CarDraft;
import info.zenromex.theotown.theotownmod.draft.Draft;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Image;
import info.zenromex.theotown.theotownmod.stapel2d.util.IntList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CarDraftLoader extends DraftLoader {

	@Override
	public final String[] getLoadingTags() {
		return new String[]{"car"};
	}

	@Override
	public final Draft load() throws JSONException {
		CarDraft draft = new CarDraft();
		super.loadDefaults(draft);
		draft.frames = super.loadFrames("frames");
		if (src.optBoolean("v2", false)) {
			// frames aliases draft.frames, so the swaps below change the draft in place.
			int[] frames = draft.frames;
			Image image = Resources.IMAGE_WORLD;
			// Works in groups of four, swapping 0 with 1 and 2 with 3, so [a,b,c,d] becomes
			// [b,a,d,c]. The frame count must be a multiple of 4, or frames[i + 3] runs past the
			// end. Handles are set after the swap, so each offset applies to the frame's new slot.
			for (int i = 0; i < frames.length; i += 4) {
				int frame0 = frames[i];
				frames[i] = frames[i + 1];
				frames[i + 1] = frame0;
				int frame2 = frames[i + 2];
				frames[i + 2] = frames[i + 3];
				frames[i + 3] = frame2;

				image.setHandle(frames[i], -12, image.getHeight(frames[i]) - 7);
				image.setHandle(frames[i + 1], -4, image.getHeight(frames[i + 1]) - 7);
				image.setHandle(frames[i + 2], -4, image.getHeight(frames[i + 2]) - 3);
				image.setHandle(frames[i + 3], -12, image.getHeight(frames[i + 3]) - 3);
			}
		}
		draft.capacity = src.optInt("capacity", 1);
		if (src.has("animation")) {
			draft.animationSpots = new ArrayList<>();

			JSONArray spots = src.getJSONArray("animation");
			for (int i = 0; i < spots.length(); i++) {
				JSONObject spotSrc = spots.getJSONObject(i);

				String id = spotSrc.getString("id");
				// Every int in "pos" is kept in order, with no check on how many there are.
				JSONArray positions = spotSrc.getJSONArray("pos");
				IntList pos = new IntList(8);
				for (int a = 0; a < positions.length(); a++)
					pos.add(positions.getInt(a));
				// The id must name an AnimationDraft, or the cast fails.
				AnimationDraft animDraft = (AnimationDraft) Drafts.ALL.get(id);
				boolean important = spotSrc.optBoolean("important", false);

				CarAnimationSpot spot = new CarAnimationSpot(animDraft, pos, important);
				draft.animationSpots.add(spot);
			}
		}
		draft.flags = super.loadRoadFlags("flag");
		draft.speed = (float) src.optDouble("speed", 1);

		// Removing the earlier car with the same id keeps a redefinition from appearing twice in
		// CARS.
		CarDraft oldDraft = (CarDraft) Drafts.ALL.get(draft.id);
		if (oldDraft != null)
			Drafts.CARS.remove(oldDraft);
		Drafts.CARS.add(draft);
		return draft;
	}
}
