package host;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's OpenGL ES 2.0 driver under Robolectric, which draws nothing. Robolectric's own shadow
 * already hands out texture, framebuffer, shader and program ids and reports compile, link and framebuffer status
 * as good; this one adds the limits the engine asks for and buffer ids.
 */
@Implements(GLES20.class)
public final class ShadowGLES20 extends org.robolectric.shadows.ShadowGLES20 {

	/** Largest texture side the stand-in reports. */
	public static final int MAX_TEXTURE_SIZE = 4096;
	/** Texture units the stand-in reports. */
	public static final int MAX_TEXTURE_IMAGE_UNITS = 8;

	private static int bufferCount;

	@Implementation
	protected static void glGetIntegerv(int pname, int[] params, int offset) {
		if (pname == GLES20.GL_MAX_TEXTURE_SIZE) {
			params[offset] = MAX_TEXTURE_SIZE;
		} else if (pname == GLES20.GL_MAX_TEXTURE_IMAGE_UNITS) {
			params[offset] = MAX_TEXTURE_IMAGE_UNITS;
		}
	}

	@Implementation
	protected static void glGenBuffers(int n, int[] buffers, int offset) {
		for (int i = 0; i < n; i++) {
			buffers[offset + i] = ++bufferCount;
		}
	}
}
