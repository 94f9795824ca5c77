/*
 * Sets the inherited stream's two channel volumes each update from a screen rectangle that
 * subclasses supply, fading areas far from the screen centre and quieting small ones.
 */
package info.zenromex.theotown.theotownmod.components.soundsource;

import info.zenromex.theotown.theotownmod.components.DefaultSoundManager;
import info.zenromex.theotown.theotownmod.resources.Resources;

public abstract class AreaSoundSource extends DefaultSoundManager.SoundSource {

	public abstract int getHeight();
	
	@Override
	protected final float getStartRate() {
		// Slightly randomized playback rate
		return 1.0f + 0.2f * Resources.RND.nextFloat();
	}
	
	public float getVolume(){
		return 1f;
	}
	
	public abstract int getWidth();
	
	public abstract int getX();
	
	public abstract int getY();
	
	@Override
	protected final void update(){
		if (stream != null){
			// Attenuate and pan by the area's distance from the visible screen
			float w = Resources.skin.engine.calculatedWidth;
			float h = Resources.skin.engine.calculatedHeight;
			int x = getX();
			int y = getY();
			int width = getWidth();
			int height = getHeight();
			// d1 and d2 are the gaps to x=0 and x=w over w, zero when the area straddles that
			// line; w 800, x 900, width 100 give 1.125 and 0.125, so the second channel is louder.
			float d1 = Math.max(Math.max(x, -(x + width)), 0) / w;
			float d2 = Math.max(Math.max(x - w, w - (x + width)), 0) / w;
			float d3 = (2 * (Math.max(Math.max(x - w / 2, w / 2 - (x + width)), 0))) / w;
			float d4 = (2 * (Math.max(Math.max(y - h / 2, h / 2 - (y + height)), 0))) / h;
			// Size factor capped at 1: a 32×16 area on 800×600 gives sqrt(0.107), about 0.33.
			float f = Math.min((float) Math.pow(100.0 * width * height / w / h, 0.5), 1);
			float vol = getVolume() * (1 / (d3 * d3 * d3 + 1)) * (1 / (d4 * d4 * d4 + 1)) * f;
			stream.setVolume(vol / (d1 * d1 + 1), vol / (d2 * d2 + 1));
		}
	}
}
