package info.zenromex.theotown.theotownmod.resources;

import info.zenromex.theotown.theotownmod.stapel2d.drawing.Image;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Switches the world image between its summer and winter frames. Every registered frame is
 * exchanged in place with its winter frame, so drawing code keeps using the summer frame ids.
 */
public final class WinterManager {

	/**
	 * Registered pairs; an even index holds a frame, the next index its winter frame.
	 */
	private static final List<Integer> frames = new ArrayList<Integer>();
	private static boolean winter;
	/**
	 * The image whose frames are swapped right now, null when none is. A world image built anew
	 * starts with its summer frames.
	 */
	private static Image swappedImage;

	private WinterManager() {
	}

	public static boolean isWinter() {
		return winter;
	}

	/**
	 * Registering a frame again replaces its winter frame, so a second loading run does not swap a
	 * pair twice.
	 */
	public static synchronized void registerWinterFrames(int frame, int winterFrame) {
		for (int i = 0; i < frames.size(); i += 2) {
			if (frames.get(i) == frame) {
				frames.set(i + 1, winterFrame);
				return;
			}
		}
		frames.add(frame);
		frames.add(winterFrame);
	}

	/**
	 * Registers count consecutive frames starting at firstFrame with the consecutive winter frames
	 * starting at firstWinterFrame.
	 */
	public static void registerWinterFrames(int firstFrame, int firstWinterFrame, int count) {
		for (int i = 0; i < count; i++) {
			registerWinterFrames(firstFrame + i, firstWinterFrame + i);
		}
	}

	/**
	 * Swaps the frames of the world image only when its state differs from the requested one.
	 */
	public static synchronized void setWinter(boolean winter) {
		WinterManager.winter = winter;
		Image image = Resources.IMAGE_WORLD;
		if (image == null) {
			return;
		}
		boolean swapped = swappedImage == image;
		if (swapped != winter) {
			float[] uvs = image.uvs;
			for (int i = 0; i < frames.size(); i += 2) {
				int a = frames.get(i) << 3;
				int b = frames.get(i + 1) << 3;
				for (int j = 0; j < 8; j++) {
					float value = uvs[a + j];
					uvs[a + j] = uvs[b + j];
					uvs[b + j] = value;
				}
			}
			swappedImage = winter ? image : null;
		}
	}

	/**
	 * @param setting Settings.winter: 0 follows the date (December to February), 1 is always
	 *                winter and 2 never
	 */
	public static boolean shouldBeWinter(int setting) {
		switch (setting) {
			case 1:
				return true;
			case 2:
				return false;
			default:
				int month = Calendar.getInstance().get(Calendar.MONTH);
				return month == Calendar.DECEMBER || month == Calendar.JANUARY || month == Calendar.FEBRUARY;
		}
	}
}
