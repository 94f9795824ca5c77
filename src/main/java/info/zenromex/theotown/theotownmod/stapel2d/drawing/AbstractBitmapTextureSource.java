/*
 * Turns a subclass's Bitmap into GL texture data, learning the bitmap's size lazily and recycling
 * each decoded bitmap after use.
 */
package info.zenromex.theotown.theotownmod.stapel2d.drawing;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

public abstract class AbstractBitmapTextureSource extends TextureSource {
	
	/**
	 * Zero means the size is not known yet; the first getWidth or getHeight call decodes the
	 * bitmap once to fill both fields.
	 */
	int w = 0;
	int h = 0;
	
	private Bitmap extractBitmap() {
		Bitmap b = getBitmap();
		w = b.getWidth();
		h = b.getHeight();
		return b;
	}
	
	public abstract Bitmap getBitmap();

	@Override
	protected int getHeight() {
		if (h == 0)
			extractBitmap().recycle();
		return h;
	}

	@Override
	protected int getWidth() {
		if (w == 0)
			extractBitmap().recycle();
		return w;
	}

	@Override
	public final void load() {
		// Decodes afresh because size lookups recycled their copy; the pixels go to the texture's
		// unit 0.
		Bitmap b = extractBitmap();
		texture.bindUnit(0);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, b, 0);
		b.recycle();
	}
}
