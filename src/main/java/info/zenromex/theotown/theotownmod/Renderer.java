/*
 * Drives the game from the GL thread. Each frame polls touch and key input, advances the stage
 * stack, and exits the process once no stage remains. A surface change resizes the engine and the
 * shared context only when the size really differs. Surface creation resets blending and depth
 * state and uploads one quad index buffer whose id is stored on the engine.
 */
package info.zenromex.theotown.theotownmod;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.GameStack;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stapel2DGameContext;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class Renderer implements GLSurfaceView.Renderer {

	private GameStack stack;
	private Stapel2DGameContext context;

	/**
	 * Last size seen by onSurfaceChanged; both start at 0, so the first non-empty surface always
	 * counts as a change.
	 */
	private int width;
	private int height;

	public Renderer(GameStack stack, Stapel2DGameContext context) {
		this.stack = stack;
		this.context = context;
	}

	@Override
	public final void onDrawFrame(GL10 unused) {
		// Input is updated before the stack so that stages read this frame's input.
		context.touch.update();
		context.key.update();

		stack.update();

		// An empty stack leaves nothing to show, so the whole process ends.
		if (stack.stages.isEmpty()) {
			System.exit(0);
		}
	}

	@Override
	public final void onSurfaceChanged(GL10 gl10, int width, int height) {
		Log.i("Surface", String.format("Changed %dx%d", width, height));

		// Repeated callbacks with an unchanged size skip the resize and the stage refresh.
		if (width != this.width || height != this.height) {
			context.engine.resize(width, height);
			context.width = width;
			context.height = height;
			stack.refreshCurrentStage();
		}

		this.width = width;
		this.height = height;
	}

	@Override
	public final void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
		Log.i("Surface", "Created");
		Engine engine = context.engine;
		// Each surface creation brings a new GL context, so the engine's context counter is
		// advanced.
		engine.currentContext++;
		GLES20.glDisable(GLES20.GL_CULL_FACE);
		GLES20.glDepthMask(false);
		GLES20.glEnable(GLES20.GL_BLEND);
		engine.applyBlending();

		// Index buffer that draws every quad as two triangles
		short[] indices = new short[engine.MAX_ELEMENT_ARRAY_QUAD_COUNT * 6];
		// Two bytes per short index, in native byte order as GL expects for client data.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(indices.length << 1);
		byteBuffer.order(ByteOrder.nativeOrder());
		ShortBuffer indexBuffer = byteBuffer.asShortBuffer();
		int vertex = 0;
		int index = 0;
		// Quad q uses vertices 4q to 4q+3 as the triangles (v, v+1, v+2) and (v+2, v+3, v); for
		// quad 1 that is 4,5,6 and 6,7,4. Because indices are stored as shorts,
		// MAX_ELEMENT_ARRAY_QUAD_COUNT times 4 must fit in 16 bits.
		for (int quad = 0; quad < engine.MAX_ELEMENT_ARRAY_QUAD_COUNT; quad++) {
			indices[index] = (short) vertex;
			indices[index + 1] = (short) (vertex + 1);
			indices[index + 2] = (short) (vertex + 2);
			indices[index + 3] = (short) (vertex + 2);
			indices[index + 4] = (short) (vertex + 3);
			indices[index + 5] = (short) vertex;
			index += 6;
			vertex += 4;
		}
		indexBuffer.put(indices, 0, indices.length);
		((Buffer) indexBuffer).position(0);

		// The indices are uploaded once as GL_STATIC_DRAW and then unbound, so later code starts
		// with no element array bound.
		int[] ids = {0};
		GLES20.glGenBuffers(1, ids, 0);
		engine.indexBufferObject = ids[0];
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, engine.indexBufferObject);
		GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBuffer.capacity() << 1, indexBuffer, GLES20.GL_STATIC_DRAW);
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
	}

}
