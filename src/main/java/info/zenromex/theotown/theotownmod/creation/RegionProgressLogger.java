package info.zenromex.theotown.theotownmod.creation;

import android.util.Log;

import info.zenromex.theotown.theotownmod.stapel2d.util.Setter;

/**
 * Receives the preparation progress of a city of a region made by a RegionCreator and logs it in
 * steps of 10 percent.
 */
public final class RegionProgressLogger implements Setter<Float> {
	final RegionCreator outer;
	private int loggedStep = -1;
	
	public RegionProgressLogger(RegionCreator creator) {
		this.outer = creator;
	}
	
	@Override
	public void set(Float ratio) {
		int step = (int) (ratio * 10);
		if (step != loggedStep) {
			loggedStep = step;
			Log.i("RegionCreator", "Prepare map: " + step * 10 + "%");
		}
	}
}
