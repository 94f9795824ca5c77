package info.zenromex.theotown.theotownmod.map;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Log;

import info.zenromex.theotown.theotownmod.map.components.Tool;
import info.zenromex.theotown.theotownmod.maploader.CityKeeper;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Image;
import info.zenromex.theotown.theotownmod.util.StopWatch;

public final class PreviewCreator {

	/**
	 * Draws the city frame by frame at view size and stitches the pixels into one bitmap. View,
	 * iso and engine settings are changed and restored afterwards. Returns null if no bitmap was
	 * created.
	 */
	public static Bitmap generate(City city, float scale, boolean drawLogo, boolean transparent) {
		StopWatch.start("Create preview");

		Engine engine = Resources.skin.engine;

		int vWidth = engine.width; // No bigger View frames possible
		int vHeight = engine.height;

		// Save original values and set some new settings
		float origAbsShiftX = city.iso.absShiftX;
		float origAbsShiftY = city.iso.absShiftY;
		float origAbsScaleX = city.iso.absScaleX;
		float origAbsScaleY = city.iso.absScaleY;
		int origWidth = city.view.width;
		int origHeight = city.view.height;
		city.view.width = vWidth;
		city.view.height = vHeight;
		city.setView(city.view);
		int origVirtualWidth = engine.calculatedWidth;
		int origVirtualHeight = engine.calculatedHeight;
		engine.setVirtualSize(vWidth, vHeight);

		// Prepare variables
		int width = 0;
		int heigth = 0;
		int lWidth = 0;
		int lHeight = 0;
		int[] pixels = null, newPixels = null;
		boolean error = true;
		Bitmap bitmap = null;

		// Decide about the size of the preview
		while (error) {
			error = false;
			// For a 128x128 city at scale 1 this gives 32 * 256 / 2 = 4096 pixels wide and 256 +
			// 16 * 128 = 2304 high.
			width = Math.round(64 / 2 * scale * (city.width + city.height) / 2);
			heigth = Math.round((256 + 16 * (city.width + city.height) / 2) * scale);
			lWidth = Math.min(width, vWidth); // Calculate the size of the small frame
			lHeight = Math.min(heigth, vHeight);

			try {
				pixels = new int[lWidth * lHeight]; // Create the small frame
				// Create frame which contains the whole city...
				// The full buffer is always separate from the frame buffer, because the copy flips
				// the rows.
				newPixels = new int[width * heigth];
				bitmap = Bitmap.createBitmap(width, heigth, Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError outOfMemoryError) {
				pixels = null;
				newPixels = null;
				if (bitmap != null) {
					bitmap.recycle();
				}
				bitmap = null;
				// Retry with smaller scale
				error = true;
				scale *= 0.5f;
				System.gc();
				Log.i("PreviewCreator", "Reduce scale becuase of OMM to " + scale + " (" + width + "x" + heigth + ")");
				continue;
			}
		}
		if (bitmap == null) {
			return null;
		}

		// Set values for the preview and do the rendering
		city.iso.setAbsScale(scale, scale);
		int frame = Resources.FRAME_LOGO_THEOTOWN; // Frame for the logo
		float logoHeight = Resources.IMAGE_WORLD.getHeight(frame);
		Image font = Resources.skin.fontBig; // Font for the city name
		String name = city.name;
		float nameWidth = font.getWidth(0) * name.length();
		float nameHeight = font.getHeight(0);
		city.lod.alwaysTrue = true;
		city.lod.noBackground = transparent;
		city.lod.noBuffering = true;
		Log.i("Preview", "Create preview of size " + width + "x" + heigth + " out of " + vWidth + "x" + vHeight
				+ " sized view frames");

		StopWatch.start("Preview");
		for (int y = 0; y < heigth; y += vHeight)
			for (int x = 0; x < width; x += vWidth) {
				city.iso.setAbsShift((-x - vWidth / 2) / scale, (-y - vHeight / 2 + heigth / 2) / scale
						+ 128 - 32);
				if (transparent) {
					// Clears to magenta, which is masked to transparent after stitching.
					GLES20.glClearColor(1f, 0f, 1f, 0f);
					GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
				}
				city.draw(Resources.skin.engine);
				// The total frame count is ceil(width / vWidth) * ceil(heigth / vHeight).
				StopWatch.step("Preview", "Draw city"
						+ " ("
						+ (1 + x / vWidth + y / vHeight * ((width + vWidth - 1) / vWidth))
						+ " of "
						+ (((width + vWidth - 1) / vWidth) * ((heigth + vHeight - 1) / vHeight))
						+ ")");
				// The logo goes to the image's bottom left and the name to its bottom right. The
				// -x, -y offset lets each frame draw only its part.
				if (drawLogo) {
					engine.setScale(1, 1);
					engine.setColor(Colors.WHITE);
					engine.setTransparency(255);
					// Draw logo
					engine.drawImage(Resources.IMAGE_WORLD, -x, -y + heigth - logoHeight, frame);
					// Draw city name
					engine.drawText(font, name, -x + width - nameWidth, -y + heigth - nameHeight);
				}
				// Copy the part into the pixel-field
				int cWidth = Math.min(lWidth, width - x); // Drawed/correct width
				int cHeight = Math.min(lHeight, heigth - y);
				engine.getPixels(pixels, cWidth, cHeight);
				StopWatch.step("Preview", "Get Pixels");
				for (int a = 0; a < cWidth * cHeight; a++) {
					int currentX = a % cWidth;
					int currentY = cHeight - 1 - a / cWidth; // Invert y because OpenGL and bitmap are different in y
															// direction
					if (x + currentX < width && y + currentY < heigth) {
						// Quick switching red and blue components
						int color = pixels[a];
						// Swaps bits 0-7 and 16-23, so 0xFF112233 becomes 0xFF332211.
						int invertedColor = color & 0xFF00FF00 | (color >> 16 & 0xFF) | ((color & 0xFF) << 16);
						newPixels[x + currentX + (y + currentY) * width] = invertedColor;
					}
				}
				StopWatch.step("Preview", "Copy pixels");
			}
		if (transparent) {
			for (int i = 0; i < newPixels.length; i++) {
				// The red/blue swap leaves opaque magenta unchanged, so the clear color can still
				// be matched here.
				if (newPixels[i] == 0xFFFF00FF) {
					newPixels[i] = 0x00000000;
				}
			}
			StopWatch.step("Preview", "Mask pixels");
		}
		StopWatch.stop("Preview");

		// Revert some services
		city.lod.alwaysTrue = false;
		city.lod.noBackground = false;
		city.lod.noBuffering = false;

		// Restore values
		engine.setScale(1, 1);
		city.iso.setAbsShift(origAbsShiftX, origAbsShiftY);
		city.iso.setAbsScale(origAbsScaleX, origAbsScaleY);
		city.view.width = origWidth;
		city.view.height = origHeight;
		city.setView(city.view);
		engine.setVirtualSize(origVirtualWidth, origVirtualHeight);

		StopWatch.stop("Create preview");
		bitmap.setPixels(newPixels, 0, width, 0, 0, width, heigth);
		return bitmap;
	}

	public static void generateMiniPreview(CityKeeper keeper) {
		City city = keeper.getCity();
		// The default tool is applied while rendering. The original tool is restored afterwards,
		// also after an OutOfMemoryError.
		Tool origTool = (Tool) city.components[13]; // Tool component
		city.applyComponent(city.defaultTool);
		try {
			Bitmap preview = PreviewCreator.generate(city, .125f, false, true);
			if (preview != null) {
				// Rendering at 0.125 and halving here gives 1/16 of full scale. The large bitmap
				// is recycled once scaled.
				Bitmap smallPreview = Bitmap.createScaledBitmap(preview, preview.getWidth() / 2, preview.getHeight() / 2,
						true);
				preview.recycle();
				keeper.setPreview(smallPreview);
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		city.applyComponent(origTool);
	}

}
