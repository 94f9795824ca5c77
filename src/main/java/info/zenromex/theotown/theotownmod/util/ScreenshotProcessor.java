/*
 * take sets a flag, and the next run calls onTakePhoto once. The flag is cleared first, so a take
 * made during onTakePhoto is kept for the following run.
 */
package info.zenromex.theotown.theotownmod.util;

public abstract class ScreenshotProcessor implements Runnable {

	protected boolean takePhoto = false;

	@Override
	public void run() {
		if (takePhoto) {
			takePhoto = false;
			onTakePhoto();
		}
	}

	public abstract void onTakePhoto();

	public final void take() {
		takePhoto = true;
	}
}
