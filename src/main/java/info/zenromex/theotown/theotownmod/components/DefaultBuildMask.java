/*
 * Build mask that allows building on and clicking every tile; its JSON constructor skips every
 * stored value, so saved data is read past and ignored.
 */
package info.zenromex.theotown.theotownmod.components;

import info.zenromex.theotown.theotownmod.map.components.BuildMask;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;

import java.io.IOException;

public class DefaultBuildMask extends BuildMask {

	public DefaultBuildMask() {}

	public DefaultBuildMask(JsonReader reader) throws IOException {
		while (reader.hasNext())
			reader.skipValue();
	}

	@Override
	public boolean accessGranted(int x, int y) {
		return true;
	}

	@Override
	public boolean isClickable(int x, int y) {
		return true;
	}

}
