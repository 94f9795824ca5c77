package info.zenromex.theotown.theotownmod;

import static org.robolectric.util.reflector.Reflector.reflector;

import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Image;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The Launcher's view of the texts the engine draws, since the GL stand-in shows nothing: while recording, each call
 * of the engine's own text drawing is noted with its position, then drawn as before.
 */
@Implements(Engine.class)
public class ShadowEngine {

	/** The texts drawn since recording began, each as {x, y, text}; null while not recording. */
	public static List<Object[]> texts;

	@RealObject
	private Engine engine;

	@Implementation
	public void drawText(Image font, String text, float x, float y, float width, float height, float alignmentX, float alignmentY) {
		if (texts != null && !text.isEmpty()) {
			texts.add(new Object[] {x, y, text});
		}
		reflector(Drawing.class, engine).drawText(font, text, x, y, width, height, alignmentX, alignmentY);
	}

	/** Starts recording. */
	public static void record() {
		texts = new ArrayList<>();
	}

	@ForType(Engine.class)
	interface Drawing {
		@Direct
		void drawText(Image font, String text, float x, float y, float width, float height, float alignmentX, float alignmentY);
	}
}
