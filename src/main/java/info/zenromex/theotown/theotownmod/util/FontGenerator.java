/*
 * Renders a string of characters with an Android typeface into a white-on-transparent bitmap and
 * registers each glyph as a frame of an Image. Glyphs are packed left to right in rows of a fixed
 * width. generateFont first renders once without an Image, only to measure actualHeight. It then
 * adds a second source to the tiled texture; that source's getBitmap renders again and, on its
 * first call only, records the frames, the character lookup tables and the scaling. The texture,
 * offset, size, style and scale fields must be set before generateFont, because the source reads
 * them whenever it renders.
 */
package info.zenromex.theotown.theotownmod.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.util.SparseIntArray;

import info.zenromex.theotown.theotownmod.stapel2d.drawing.AbstractBitmapTextureSource;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Image;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Texture;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.TiledTextureSource;

import java.util.Arrays;
import java.util.Locale;

public final class FontGenerator {

	public float scaleX = 1, scaleY = 1;
	public int size, actualHeight, style = Typeface.NORMAL;
	private String typeface;
	public Texture texture;
	/**
	 * width is the row width in pixels at which glyphs wrap. offsetX and offsetY are added to
	 * every frame position and are also passed as the source's place in the tiled texture.
	 */
	private int width = 1022, offsetX, offsetY;
	private String chars;
	private Locale locale;

	public FontGenerator(String typeface, String chars) {
		this.typeface = typeface;
		size = 18;
		this.chars = chars;
	}

	private AbstractBitmapTextureSource getGenerationSource(final Image font) {
		return new AbstractBitmapTextureSource() {

			// Set after the first rendering, so frames are added to the font only once even if the
			// bitmap is generated again.
			private boolean added = false;

			@Override
			protected final int getHeight() {
				return actualHeight;
			}

			@Override
			protected final int getWidth() {
				return width;
			}

			@SuppressWarnings("deprecation")
			@Override
			public final Bitmap getBitmap() {
				// The height is at least 1 because actualHeight may still be 0 on the measuring
				// pass.
				Bitmap result = Bitmap.createBitmap(width, Math.max(actualHeight, 1), Bitmap.Config.ARGB_8888);
				result.eraseColor(0x00ffffff);
				Canvas canvas = new Canvas(result);
				
				Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				textPaint.setARGB(0xff, 0xff, 0xff, 0xff);
				textPaint.setTextSize(size);
				if (Build.VERSION.SDK_INT >= 17) {
					if (locale != null) {
						textPaint.setTextLocale(locale);
					}
				}
				textPaint.setTypeface(Typeface.create(typeface, style));
				
				// Fall back to a plain T where the font lacks the currency glyph
				String workingChars = chars;
				if (Build.VERSION.SDK_INT < 23 || !textPaint.hasGlyph("Ͳ")) {
					workingChars = workingChars.replaceAll("Ͳ", "T");
				}

				int x = 0;
				int y = 0;
				Rect frame = new Rect();
				textPaint.getTextBounds(workingChars, 0, workingChars.length(), frame);
				char[] c = new char[1];

				// Row height and baseline come from the bounds of the whole string, so every row
				// has the same height. frame.top is negative above the baseline, so y - baseline
				// moves each glyph down into its row.
				int height = frame.height();
				int baseline = frame.top;

				// The replacement swaps one char for one char and keeps the length, so index i is
				// valid in both strings. The lookup tables key on the original char from chars.
				for (int i = 0; i < chars.length(); i++) {
					c[0] = workingChars.charAt(i);
					textPaint.getTextBounds(c, 0, 1, frame);
					float[] widths = new float[1];
					textPaint.getTextWidths(c, 0, 1, widths);
					int advance = Math.round(widths[0]);

					// Wrap to a new row when the glyph plus its 2 pixel gap would reach the row
					// width. For example, width 1022, x 1000 and advance 20 give 1022, which
					// wraps.
					if (x + advance + 2 >= width) {
						x = 0;
						y += height + 2;
					}
					// Subtracting frame.left puts the glyph's left bound at x.
					canvas.drawText(c, 0, 1, x - frame.left, y - baseline, textPaint);

					if (!added && font != null) {
						char dChar = chars.charAt(i);
						// Each frame is advance + 2 wide, covering the glyph and its gap, and one
						// row high.
						int charFrame = font.addFrame(offsetX + x, offsetY + y, advance + 2, height);

						if (font.charToFrameTable == null) {
							font.charToFrameTable = new int[1024];
							Arrays.fill(font.charToFrameTable, -1);
							font.charToFrameMapping = new SparseIntArray();
						}
						
						// Characters below 1024 are stored in the array for direct lookup; all
						// other characters go into the sparse map.
						if (dChar < font.charToFrameTable.length)
							font.charToFrameTable[dChar] = charFrame;
						else
							font.charToFrameMapping.put(dChar, charFrame);
						
						if (dChar == '?')
							font.unknownFrame = charFrame;

						// The handle x is the negated left bound that was subtracted when drawing.
						font.setHandle(charFrame, -frame.left, 0);
					}

					x += advance + 2;
				}

				if (!added && font != null) {
					// A negative spacing of two scaled pixels offsets the 2 pixel gap that each
					// frame width includes.
					font.spacingX = -scaleX * 2;
					font.spacingY = 0;
					for (int i = 0; i < font.currentFrame; i++) {
						font.scale(i, scaleX, scaleY);
					}
				}

				// The total height is the top of the last row plus one row height. The measuring
				// pass stores it here, so the second source reports it from getHeight.
				actualHeight = y + height;
				added = true;

				return result;
			}
		};
	}

	public final Image generateFont(TiledTextureSource fontTextures, int fontTile,
			int fontFrame) {
		// A throwaway render with no Image, run only to set actualHeight; its bitmap is recycled
		// at once.
		getGenerationSource(null).getBitmap().recycle();
		Image font = new Image(fontTile, fontFrame);
		font.texture = texture;
		fontTextures.addSource(getGenerationSource(font), offsetX, offsetY, 0);
		return font;
	}

	public final void setOffset(int offsetY) {
		// The x offset is fixed at 2049, so callers choose only the vertical offset.
		this.offsetX = 2049;
		this.offsetY = offsetY;
	}
}
