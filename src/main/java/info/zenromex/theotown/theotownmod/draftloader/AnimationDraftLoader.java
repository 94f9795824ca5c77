package info.zenromex.theotown.theotownmod.draftloader;

import info.zenromex.theotown.theotownmod.draft.AnimationDraft;
import info.zenromex.theotown.theotownmod.draft.Draft;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Image;
import info.zenromex.theotown.theotownmod.stapel2d.util.IntList;

import org.json.JSONException;

/**
 * Builds an animation from "frames", optionally adding interpolated handle frames and a ping-pong
 * sequence.
 */
public final class AnimationDraftLoader extends DraftLoader {

	@Override
	public String[] getLoadingTags() {
		return new String[] {"animation"};
	}

	@Override
	public Draft load() throws JSONException {
		AnimationDraft draft = new AnimationDraft();
		loadDefaults(draft);

		// Load animation
		draft.frames = loadFrames("frames", new TopLeft());
		draft.additive = src.optBoolean("additive", false);
		draft.speed = (float) src.optDouble("speed", 1.0);
		draft.rotationAware = src.optBoolean("rotation aware", false);
		draft.color = loadColor("color");

		// Insert frames with interpolated handles between the original frames
		boolean loop = src.optBoolean("loop", true);
		// Values of 1 or less keep the frames unchanged.
		int interpolation = src.optInt("handle interpolation", 1);
		if (interpolation > 1) {
			// Create a new list of frames and update the draft accordingly
			int newFrameCount = interpolation * draft.frames.length;
			// Example: 3 frames, interpolation 2 gives 6 with loop (last blends frame 2 into 0), 5
			// without.
			if (!loop) newFrameCount -= interpolation-1; // when the animation shall not loop, the last frames can be omitted
			IntList newFrames = new IntList(newFrameCount);

			Image image = Resources.IMAGE_WORLD;
			float u, topLeftX, topLeftY;

			for (int i = 0; i < newFrameCount; i++)
				if (i % interpolation == 0)
					newFrames.add(draft.frames[i / interpolation]);
				else {
					// interpolate the handle between the neighbouring frames
					u = (float)(i % interpolation) / interpolation;
					int imageID1 = draft.frames[i / interpolation],
						imageID2 = draft.frames[(i / interpolation + 1) % draft.frames.length];

					topLeftX = (1 - u) * image.getHandleX(imageID1) + u * image.getHandleX(imageID2);
					topLeftY = (1 - u) * image.getHandleY(imageID1) + u * image.getHandleY(imageID2);

					// Only the handle is blended; the image comes from the nearer frame, and
					// addFrame adds a new frame to the world image.
					newFrames.add(
							image.addFrame(
									u < .5f ? imageID1 : imageID2,
									Math.round(topLeftX),
									Math.round(topLeftY)));
				}

			draft.frames = newFrames.reduce();
		}

		// Ping pong: play the animation forwards, then backwards
		if (src.optBoolean("ping pong", false)) {
			// When the animation shall be played backwards as well, we simply add the frames in reverse order
			IntList newFrames = new IntList(2 * draft.frames.length - 2);

			// Endpoints are not repeated: 4 frames give 0,1,2,3,2,1 so the loop does not pause.
			for (int i = 0; i < 2 * draft.frames.length - 2; i++)
				newFrames.add(draft.frames[i < draft.frames.length ? i : 2 * draft.frames.length - 2 - i]); // when we reach half of the overall frame count, we mirror the list

			draft.frames = newFrames.reduce();
		}

		return draft;
	}

	/**
	 * Returns a zero handle on both axes for every frame.
	 */
	private final class TopLeft extends ImageHandler {

		@Override
		public int getHandleX(int srcWidth) {
			return 0;
		}

		@Override
		public int getHandleY(int srcWidth, int srcHeight) {
			return 0;
		}
	}
}
