/*
 * Maps a small integer road occupation kind (0, 1 or 2) to a car speed factor and an animation
 * draft, using parallel arrays indexed by that integer. The draft is looked up lazily and cached
 * in the third array.
 */
package info.zenromex.theotown.theotownmod.map.objects;

import info.zenromex.theotown.theotownmod.draft.AnimationDraft;
import info.zenromex.theotown.theotownmod.resources.Drafts;

public final class RoadOccupationType {

	public static final int[]
		values = {0, 1, 2};
	private static final String[]
		animationDraftIds = {null, "$animationprotester00", "$animationriot00"};
	private static final float[]
		carSpeeds = {0.0F, 0.5F, 0.2F};

	private static final AnimationDraft[] animationDrafts = new AnimationDraft[3];

	/**
	 * Looks the draft up on the first request and caches it. Kind 0 has a null id, so it returns
	 * null every time.
	 */
	public static AnimationDraft getAnimation(int num) {
		AnimationDraft value = animationDrafts[num];

		if (value == null && animationDraftIds[num] != null) {
			value = (AnimationDraft) Drafts.ALL.get(animationDraftIds[num]);
			animationDrafts[num] = value;
		}

		return value;
	}

	public static float getCarSpeed(int num) {
		return carSpeeds[num];
	}

	public static int oridinal(int num) {
		return num;
	}
}
