/*
 * Texture source for pixel data supplied at runtime, uploaded once for each setData call.
 */
package info.zenromex.theotown.theotownmod.stapel2d.drawing;

import android.opengl.GLES20;

import java.nio.IntBuffer;

public final class DynamicTextureSource extends TextureSource {

	int w, h;
	IntBuffer buffer;

	public DynamicTextureSource(int w, int h) {
		this.w = w;
		this.h = h;
	}

	@Override
	public final int getHeight() {
		return h;
	}

	@Override
	public final int getWidth() {
		return w;
	}

	@Override
	protected final void load() {
		if (buffer != null) {
			texture.bindUnit(0);
			// Uploads the power-of-two texture size, not w by h, so the data must hold
			// texture.width times texture.height ints, one four-byte RGBA pixel each.
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, texture.internalFormat, texture.width, texture.height, 0, texture.internalFormat, GLES20.GL_UNSIGNED_BYTE, buffer);
			// Dropping the buffer makes later loads do nothing until setData is called again.
			buffer = null;
		}
	}

	public final void setData(int[] data) {
		// IntBuffer.wrap shares the array, so changes made to data before the next load are
		// uploaded too.
		buffer = IntBuffer.wrap(data);
	}

}
