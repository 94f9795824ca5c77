package info.zenromex.theotown.theotownmod.stages.builder;

import android.graphics.Bitmap;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.PreviewCreator;
import info.zenromex.theotown.theotownmod.map.components.Tool;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.resources.Settings;
import info.zenromex.theotown.theotownmod.stages.GameStage;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stapel2DGameContext;
import info.zenromex.theotown.theotownmod.stapel2d.util.Builder;
import info.zenromex.theotown.theotownmod.ui.Dialog;
import info.zenromex.theotown.theotownmod.util.ScreenshotProcessor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Creates the two screenshot processors of the game stage and registers them as post processors.
 * The screenshot copies the drawn city (the GUI is drawn after the post processors); the map
 * screenshot saves the city first and then renders the whole map. Both save a PNG file into the
 * screenshot directory and show the screenshot dialog.
 */
public final class ScreenshotProcessorBuilder extends Builder<GameStage.GameStageContext> {

	/**
	 * The last saved screenshot, null if the last one could not be saved.
	 */
	public static File lastSavedFile;

	private Stapel2DGameContext gameContext;
	private City city;
	private Engine engine;

	public ScreenshotProcessorBuilder(GameStage.GameStageContext context) {
		super(context);

		gameContext = context.getGameContext();
		city = context.stage.city;
		engine = context.getEngine();
	}

	@Override
	public void build() {
		context.screenshot = new ScreenshotProcessor() {
			@Override
			public void onTakePhoto() {
				int w = engine.width;
				int h = engine.height;
				Bitmap bitmap = null;
				try {
					int[] pixels = engine.getPixels(null, w, h);
					int[] flipped = new int[w * h];
					for (int y = 0; y < h; y++) {
						for (int x = 0; x < w; x++) {
							// OpenGL rows start at the bottom. Red and blue are swapped as in
							// PreviewCreator, so 0xFF112233 becomes 0xFF332211.
							int color = pixels[x + y * w];
							flipped[x + (h - 1 - y) * w] = color & 0xFF00FF00 | (color >> 16 & 0xFF) | ((color & 0xFF) << 16);
						}
					}
					bitmap = Bitmap.createBitmap(flipped, w, h, Bitmap.Config.ARGB_8888);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
				save(bitmap, "screenshot");
			}
		};

		context.mapScreenshot = new ScreenshotProcessor() {
			@Override
			public void onTakePhoto() {
				// The city is saved first, because rendering the whole map may run out of memory.
				context.saveForScreenshot(new Runnable() {
					@Override
					public void run() {
						// Drawn with the default tool, like the city previews.
						Tool tool = (Tool) city.components[13];
						city.applyComponent(city.defaultTool);
						Bitmap bitmap = null;
						try {
							bitmap = PreviewCreator.generate(city, Settings.lowResMapScreenshot ? 0.5f : 1f, true, false);
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
						}
						city.applyComponent(tool);
						save(bitmap, "map");
					}
				});
			}
		};

		context.addPostProcessor(context.screenshot);
		context.addPostProcessor(context.mapScreenshot);
	}

	/**
	 * Writes the bitmap (null if it could not be created) and shows the screenshot dialog, with
	 * the error text if nothing was saved.
	 */
	final void save(Bitmap bitmap, String kind) {
		lastSavedFile = null;
		if (bitmap != null) {
			File file = new File(Resources.getScreenshotDir(), kind + "_" + System.currentTimeMillis() + ".png");
			try {
				FileOutputStream out = new FileOutputStream(file);
				try {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				} finally {
					out.close();
				}
				lastSavedFile = file;
			} catch (IOException e) {
				e.printStackTrace();
			}
			bitmap.recycle();
		}

		Dialog dialog = context.dialogScreenshot;
		dialog.lblText.setText(gameContext.translate(lastSavedFile != null ? R.string.dialog_screenshot_text : R.string.dialog_screenshot_error));
		dialog.setVisible(true);
	}
}
