package info.zenromex.theotown.theotownmod.creation;

import android.util.Log;

import info.zenromex.theotown.theotownmod.stapel2d.util.Setter;

/**
 * Receives the preparation progress of a city made by a CityCreator and logs it in steps of 10
 * percent.
 */
public final class CityProgressLogger implements Setter<Float> {
	final CityCreator outer;
	private int loggedStep = -1;
	
	public CityProgressLogger(CityCreator creator) {
		this.outer = creator;
	}
	
	@Override
	public void set(Float ratio) {
		int step = (int) (ratio * 10);
		if (step != loggedStep) {
			loggedStep = step;
			Log.i("CityCreator", "Prepare city: " + step * 10 + "%");
		}
	}
}
