/*
 * Holds the state shared by the game: touch and key mappers, a drawing engine whose buffers are
 * sized from the heap, the frame time step and Android resource access. The constructor sets up
 * the mappers and the engine. beginFrame is called once per frame to refresh deltaTime. The
 * context field has to be assigned before openStream or translate is used.
 */
package info.zenromex.theotown.theotownmod.stapel2d.gamestack;

import android.content.Context;
import android.util.Log;

import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.stapel2d.key.KeyMapper;
import info.zenromex.theotown.theotownmod.stapel2d.touch.TouchMapper;

import java.io.InputStream;

public final class Stapel2DGameContext implements Translator {

	public TouchMapper touch;
	public KeyMapper key;
	public Engine engine;
	public float deltaTime;
	public int width, height;
	public Context context;

	private long lastRender;

	public Stapel2DGameContext() {
		touch = new TouchMapper();
		key = new KeyMapper();
		long maxMem = Runtime.getRuntime().maxMemory();
		// The reserve is the smaller of one eighth of the heap and 16 MB, so a 64 MB heap reserves
		// 8 MB.
		long resMem = Math.min(maxMem / 8, 1024 * 1024 * 16);

		int len = 1;
		int indLen = 2;

		// Double the buffer sizes as long as they fit into the reserved memory
		while (Engine.getMemoryConsumption(len * 2, Math.min(indLen * 2, 8191), true) <= resMem) {
			// Starting at len 1 and indLen 2, three doublings give 8 and 16; indLen never goes
			// above 8191.
			len *= 2;
			indLen = Math.min(indLen * 2, 8191);
		}

		engine = new Engine(len, indLen);
		Log.i(getClass().getSimpleName(), String.format("Initialized stapel2d engine, buffers need %f MB, heap size is %f MB",
				engine.getMemoryConsumption() / 1024f / 1024, maxMem / 1024f / 1024));
		Log.i(getClass().getSimpleName(), String.format("Max quad count is %d", len));

		deltaTime = 0.01f;
	}

	public void beginFrame() {
		long currentRender = System.currentTimeMillis();
		deltaTime = ((float) (currentRender - lastRender)) / 1000.0f;
		// Gaps over 1 s or under 10 ms fall back to 0.01. On the first frame lastRender is 0, so
		// the gap is far over 1 s and also gets 0.01.
		if (deltaTime > 1.0f || deltaTime < 0.01f) {
			deltaTime = 0.01f;
		}
		lastRender = currentRender;
	}

	public InputStream openStream(int id) {
		return context.getResources().openRawResource(id);
	}

	@Override
    public String translate(int id) {
	    return context.getString(id);
    }

}
