/*
 * Wraps a GL texture whose size and unit count come from its TextureSource, and links the source
 * back to it so the source can bind units while loading.
 */
package info.zenromex.theotown.theotownmod.stapel2d.drawing;

import android.opengl.GLES20;

public final class Texture {
	public int width, height;
	int units;
	int[] ids;
	int minFilter = GLES20.GL_NEAREST, magFilter = GLES20.GL_NEAREST;
	int colorDepth = 32;
	int internalFormat = GLES20.GL_RGBA;
	int formatType = GLES20.GL_UNSIGNED_BYTE;
	int currentContext = -1;
	public TextureSource source;

	public Texture(TextureSource source) {
		this.source = source;
		source.texture = this;

		width = source.getWidth();
		height = source.getHeight();

		// Rounds up to a square power of two, so 300 by 100 becomes 512 by 512.
		int dim = 1;
		while (dim < width || dim < height) {
			dim <<= 1;
		}
		width = dim;
		height = dim;
		units = source.getUnits();
		ids = new int[units];
	}

	final void bindUnit(int unit) {
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[unit]);
	}

	public final void setColorDepth() {
		colorDepth = 16;
		// colorDepth is 16 at this point, so this always picks the 4-4-4-4 format.
		formatType = colorDepth == 32 ? GLES20.GL_UNSIGNED_BYTE : GLES20.GL_UNSIGNED_SHORT_4_4_4_4;
		internalFormat = GLES20.GL_RGBA;
	}

	public final void setFiltering(int min, int mag) {
		minFilter = min;
		magFilter = mag;
	}

	@Override
	public final String toString() {
		return "Texture " + width + "x" + height + ", depth: " + colorDepth + ", units: " + units;
	}
}
