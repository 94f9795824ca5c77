/*
 * Holds the vertex and fragment source for a GL program; loadShader compiles one stage and fails
 * loudly on errors.
 */
package info.zenromex.theotown.theotownmod.stapel2d.drawing;

import android.opengl.GLES20;
import android.util.Log;

public final class Shader {
	public boolean useable;
	public int program;
	int vertex, fragment;
	String vSrc, fSrc;
	int currentContext = -1;

	public Shader(String vertexShader, String fragmentShader) {
		vSrc = vertexShader;
		fSrc = fragmentShader;
		useable = false;
	}

	static int loadShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);

		int[] state = { 0 };
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, state, 0);
		// A zero compile status logs the GL info log and throws, so callers never get back a
		// shader that failed to compile.
		if (state[0] == 0) {
			Log.e("Compile shader", GLES20.glGetShaderInfoLog(shader));
			throw new RuntimeException("Could not compile shader: " + GLES20.glGetShaderInfoLog(shader));
		}

		return shader;
	}
}
