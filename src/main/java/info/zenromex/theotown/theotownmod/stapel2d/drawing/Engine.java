/*
 * Queues textured quads and triangles in a virtual coordinate space and draws them with OpenGL ES
 * 2.0 as indexed batches. Each draw method culls and appends four vertices, colors and texture
 * coordinates per primitive, flushing first when the texture changes or the arrays are full. flush
 * copies the pending range into direct buffers in chunks, creates the texture, shader and
 * framebuffer for the current context when needed, and draws. flip flushes, swaps the array sets
 * and rewinds the counters. Shader, framebuffer and blending changes also flush first, so each
 * batch shares one texture, shader, target and blend mode.
 */
package info.zenromex.theotown.theotownmod.stapel2d.drawing;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Locale;

public final class Engine {

	/**
	 * Physical surface size in pixels, set by resize; flush skips drawing while either is zero.
	 */
	public int width;
	public int height;
	/**
	 * A value of zero or less means no virtual size, so resize falls back to the physical size.
	 */
	private int virtualWidth = -1;
	private int virtualHeight = -1;
	/**
	 * Coordinate space for all drawing: the draw methods cull against it and flush scales it to
	 * clip space.
	 */
	public int calculatedWidth;
	public int calculatedHeight;

	/**
	 * currentQuad counts queued primitives; vertexPos and texPos stay at 8 * currentQuad and
	 * colorPos at 4 * currentQuad, because every draw method writes exactly that many values and
	 * flip resets all four together.
	 */
	public int currentQuad = 0;
	public int vertexPos = 0;
	public int colorPos = 0;
	public int texPos = 0;
	/**
	 * Tint components; the setters clamp them to 0..255, but direct writes to these public fields
	 * skip calculateColor and have no effect until a setter runs.
	 */
	public int r = 255, g = 255, b = 255, alpha = 255;
	/**
	 * Stored as minX, minY, maxX, maxY in virtual coordinates.
	 */
	private int[] clipRect = new int[4];
	public float scaleX = 1, scaleY = 1;
	private int blending = 0;

	public boolean useBuffering;

	/**
	 * Capacity of the Java arrays in quads; reaching it forces a flip in the middle of a frame.
	 */
	public final int MAX_QUAD_COUNT;
	/**
	 * Capacity of the direct buffers, so flush issues one draw call per this many quads at most.
	 */
	public final int MAX_ELEMENT_ARRAY_QUAD_COUNT;
	private int calculatedColor;
	public boolean clipping;
	private int additive;
	/**
	 * Context stamp: a texture, shader or framebuffer whose own stamp differs is recreated before
	 * use, and -1 marks one as released.
	 */
	public int currentContext;
	private FloatBuffer vertexBuffer;
	private IntBuffer colorBuffer;
	private FloatBuffer texBuffer;
	/**
	 * Bound for every draw in flush, so it must hold unsigned short indices, six per quad, for at
	 * least MAX_ELEMENT_ARRAY_QUAD_COUNT quads.
	 */
	public int indexBufferObject;
	/**
	 * First queued quad not yet drawn; flush draws from here up to currentQuad.
	 */
	private int currentOffset;

	public int frameCounter, drawCounter;

	/**
	 * The other arrays hold the set swapped out by the last flip when useBuffering is true.
	 */
	public float[] vertexArray, otherVertexArray;
	public int[] colorArray, otherColorArray;
	public float[] texArray, otherTexArray;

	public Texture currentTexture;
	public FrameBuffer currentFramebuffer;
	public Shader currentShader;
	public Shader defaultShader;

	public Engine() {
		this(16382, 8191);
	}

	public Engine(int maxQuadCount, int maxElementArrayQuadCount) {
		// The direct buffers below and each glDrawElements call are sized by this quad count.
		if (maxElementArrayQuadCount > 8191) {
			throw new IllegalArgumentException(String.format(Locale.ENGLISH, "Element array is %d but has to be <= %d!", maxElementArrayQuadCount, 8191));
		}
		MAX_QUAD_COUNT = maxQuadCount;
		MAX_ELEMENT_ARRAY_QUAD_COUNT = maxElementArrayQuadCount;

		// Eight floats per quad (four x,y pairs) at four bytes each; the texture buffer uses the
		// same layout.
		ByteBuffer vbb = ByteBuffer.allocateDirect(MAX_ELEMENT_ARRAY_QUAD_COUNT * 8 * 4);
		vbb.order(ByteOrder.nativeOrder());
		vertexBuffer = vbb.asFloatBuffer();

		// Left in the default big-endian order, so the red byte in the top bits of each packed int
		// is the first byte in memory, matching vColor as normalized RGBA bytes.
		colorBuffer = ByteBuffer.allocateDirect(MAX_ELEMENT_ARRAY_QUAD_COUNT * 4 * 4).asIntBuffer();

		ByteBuffer cbb = ByteBuffer.allocateDirect(MAX_ELEMENT_ARRAY_QUAD_COUNT * 8 * 4);
		cbb.order(ByteOrder.nativeOrder());
		texBuffer = cbb.asFloatBuffer();

		// Prepare arrays
		useBuffering = true;
		// A shift by 3 gives 8 floats per quad and a shift by 2 gives 4 ints per quad.
		vertexArray = new float[MAX_QUAD_COUNT << 3];
		colorArray = new int[MAX_QUAD_COUNT << 2];
		texArray = new float[MAX_QUAD_COUNT << 3];
		otherVertexArray = new float[MAX_QUAD_COUNT << 3];
		otherColorArray = new int[MAX_QUAD_COUNT << 2];
		otherTexArray = new float[MAX_QUAD_COUNT << 3];

		// Maps virtual pixels to clip space from the viewport and offset uniforms that flush sets.
		String vertexShader = "attribute vec2 vVertex;\n" +
		"attribute vec4 vColor;\n" +
		"attribute vec2 vTexCoord;\n" +
		"uniform vec2 viewport;\n" +
		"uniform vec2 offset;\n" +
		"varying vec4 color;\n" +
		"varying vec2 texCoord;\n" +
		"void main() {\n" +
		"    color = vColor;\n" +
		"    texCoord = vTexCoord;\n" +
		"    gl_Position = vec4((vVertex.x + offset.x) * viewport.x - 1.0, (vVertex.y + offset.y) * viewport.y + 1.0, 0.0, 1.0);\n" +
		"}";

		// The vertex color is multiplied with the texture sample, so the tint acts as a per-vertex
		// multiplier.
		String fragmentShader = "precision mediump float;\n" +
		"uniform sampler2D texture;\n" +
		"varying vec4 color;\n" +
		"varying vec2 texCoord;\n" +
		"void main() {\n" +
		"    gl_FragColor = color * texture2D(texture, texCoord);\n" +
		"}";
		defaultShader = new Shader(vertexShader, fragmentShader);
		currentShader = defaultShader;

		calculateColor();
	}

	private void calculateColor() {
		// Premultiplies r, g and b by alpha and puts (255 - additive) scaled by alpha in the low
		// byte; r=255, alpha=128, additive=0 gives 128 in all four bytes, while additive=255 makes
		// the alpha byte 0, so blend mode 0 adds the source without darkening the destination.
		calculatedColor = ((r * alpha / 255) << 24) | ((g * alpha / 255) << 16) | ((b * alpha / 255) << 8) | (((255 - additive) * alpha) / 255);
	}

	public final void applyBlending() {
		// Mode 0 blends premultiplied colors over the target, mode 1 replaces it, mode 2 uses
		// GL_DST_ALPHA and GL_SRC_ALPHA; any other value leaves the GL blend function unchanged.
		switch (blending) {
		case 0:
			GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			break;
		case 1:
			GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ZERO);
			break;
		case 2:
			GLES20.glBlendFunc(GLES20.GL_DST_ALPHA, GLES20.GL_SRC_ALPHA);
			break;
		}
	}

	public final void clear(Color clr) {
		int r = clr.r;
		int g = clr.g;
		int b = clr.b;

		// The pending quads are drawn first so they are not drawn over the cleared target later.
		flush(0, 0);
		prepareFramebuffer();
		GLES20.glClearColor((float) r / 255, (float) g / 255, (float) b / 255, 1);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		releaseFramebuffer();
	}

	public final void drawImage(Image image, float x, float y, float width, float height, float alignmentX, float alignmentY, int frame) {
		// Each frame owns eight floats in uvs: u1, v1, u2, v2, width, height, hot spot x, hot spot
		// y.
		int i = frame << 3;
		float tx1 = image.uvs[i];
		float ty1 = image.uvs[i + 1];
		float tx2 = image.uvs[i + 2];
		float ty2 = image.uvs[i + 3];
		float frameWidth = image.uvs[i + 4];
		float frameHeight = image.uvs[i + 5];

		// Places the scaled frame inside the given box; width 100, frame width 20, scaleX 1 and
		// alignmentX 0.5 move x by 40, centering it.
		x = x + (width - frameWidth * scaleX) * alignmentX;
		y = y + (height - frameHeight * scaleY) * alignmentY;

		drawTextureRect(image.texture, x, y, x + scaleX * frameWidth, y + scaleY * frameHeight, tx1, ty1, tx2, ty2);
	}

	public final void drawImage(Image image, float x, float y, float width, float height, int frame) {
		int i = frame << 3;
		float tx1 = image.uvs[i];
		float ty1 = image.uvs[i + 1];
		float tx2 = image.uvs[i + 2];
		float ty2 = image.uvs[i + 3];
		float frameWidth = image.uvs[i + 4];
		float frameHeight = image.uvs[i + 5];
		float hotSpotX = image.uvs[i + 6];
		float hotSpotY = image.uvs[i + 7];

		// Stretches the frame to width by height, shifting by the hot spot scaled by width /
		// frameWidth, while the quad itself spans scaleX * width.
		x = x - width * hotSpotX / frameWidth;
		y = y - height * hotSpotY / frameHeight;

		drawTextureRect(image.texture, x, y, x + scaleX * width, y + scaleY * height, tx1, ty1, tx2, ty2);
	}

	public final void drawImage(Image image, float x, float y, int frame) {
		final int i = frame << 3;
		float tx1 = image.uvs[i];
		float ty1 = image.uvs[i + 1];
		float tx2 = image.uvs[i + 2];
		float ty2 = image.uvs[i + 3];
		float frameWidth = image.uvs[i + 4];
		float frameHeight = image.uvs[i + 5];
		float hotSpotX = image.uvs[i + 6];
		float hotSpotY = image.uvs[i + 7];

		// The hot spot is the frame point placed at x, y, so it is subtracted after scaling.
		x = x - hotSpotX * scaleX;
		y = y - hotSpotY * scaleY;

		drawTextureRect(image.texture, x, y, x + scaleX * frameWidth, y + scaleY * frameHeight, tx1, ty1, tx2, ty2);
	}

	public final void drawImageRotated(Image image, float centerX, float centerY, int frame, float angle) {
		// The angle is in radians, as taken by Math.cos and Math.sin.
		final float cos = (float) Math.cos(angle);
		final float sin = (float) Math.sin(angle);

		// Frame texture coordinates, size and hot spot
		int i = frame << 3;
		float uL = image.uvs[i];
		float vL = image.uvs[i + 1];
		float uR = image.uvs[i + 2];
		float vR = image.uvs[i + 3];
		float frameWidth = image.uvs[i + 4];
		float frameHeight = image.uvs[i + 5];
		float hotSpotX = image.uvs[i + 6];
		float hotSpotY = image.uvs[i + 7];

		// x0 is the rotated top-left corner found from the scaled hot spot, x1 lies h further
		// along the rotated y axis, x2 is w along from x1 and x3 is w along from x0, matching the
		// corner order in drawTextureRect; at angle 0, x0 = centerX - hotX and y1 = y0 + h.
		float hotX = hotSpotX * scaleX;
		float hotY = hotSpotY * scaleY;
		float w = frameWidth * scaleX;
		float h = frameHeight * scaleY;

		// Transform corner coordinates
		float x0 = centerX - cos * hotX + sin * hotY;
		float y0 = centerY - sin * hotX - cos * hotY;
		float x1 = x0 - sin * h;
		float y1 = y0 + cos * h;
		float x2 = x1 + cos * w;
		float y2 = y1 + sin * w;
		float x3 = x0 + cos * w;
		float y3 = y0 + sin * w;

		Texture texture = image.texture;
		// The texture of this image
		float min = Math.min(Math.min(x0, x1), Math.min(x2, x3));
		// Culls on the bounding box of the four corners; no clip rectangle is applied to rotated
		// images.
		if (min >= calculatedWidth) { // Off-screen?
			return;
		}
		min = Math.min(Math.min(y0, y1), Math.min(y2, y3));
		if (min >= calculatedHeight) {
			return;
		}
		float max = Math.max(Math.max(x0, x1), Math.max(x2, x3));
		if (max < 0) {
			return;
		}
		max = Math.max(Math.max(y0, y1), Math.max(y2, y3));
		if (max < 0) {
			return;
		}

		// Flushes when the texture changes because one batch is drawn with one bound texture; flip
		// also flushes, so the full-array branch covers a texture change too.
		if (currentQuad >= MAX_QUAD_COUNT) {
			flip();
		} else if (currentTexture != texture) {
			flush(0, 0);
		}

		// Fill vertex array
		vertexArray[vertexPos] = x0;
		vertexArray[vertexPos + 1] = y0;
		vertexArray[vertexPos + 2] = x1;
		vertexArray[vertexPos + 3] = y1;
		vertexArray[vertexPos + 4] = x2;
		vertexArray[vertexPos + 5] = y2;
		vertexArray[vertexPos + 6] = x3;
		vertexArray[vertexPos + 7] = y3;
		vertexPos += 8;

		// Fill color array
		colorArray[colorPos] = calculatedColor;
		colorArray[colorPos + 1] = calculatedColor;
		colorArray[colorPos + 2] = calculatedColor;
		colorArray[colorPos + 3] = calculatedColor;
		colorPos += 4;

		// Fill tex array
		texArray[texPos] = uL;
		texArray[texPos + 1] = vL;
		texArray[texPos + 2] = uL;
		texArray[texPos + 3] = vR;
		texArray[texPos + 4] = uR;
		texArray[texPos + 5] = vR;
		texArray[texPos + 6] = uR;
		texArray[texPos + 7] = vL;
		texPos += 8;

		currentTexture = texture;

		currentQuad++;
		drawCounter++;
	}

	public final void drawNinePatch(Image image, float x, float y, float width, float height, int frame) {
		// Frames frame to frame + 8 form a 3 by 3 grid in row order, with the four corners at
		// their own size, the edges stretched along one axis and frame + 4 filling the middle.
		float cornerWidth = image.getWidth(frame);
		float cornerHeight = image.getHeight(frame);
		drawImage(image, x, y, cornerWidth, cornerHeight, frame);
		drawImage(image, x + width - cornerWidth, y, cornerWidth, cornerHeight, frame + 2);
		drawImage(image, x, y + height - cornerHeight, cornerWidth, cornerHeight, frame + 6);
		drawImage(image, x + width - cornerWidth, y + height - cornerHeight, cornerWidth, cornerHeight, frame + 8);
		drawImage(image, x + cornerWidth, y, width - 2 * cornerWidth, cornerHeight, frame + 1);
		drawImage(image, x, y + cornerHeight, cornerWidth, height - 2 * cornerHeight, frame + 3);
		drawImage(image, x + width - cornerWidth, y + cornerHeight, cornerWidth, height - 2 * cornerHeight, frame + 5);
		drawImage(image, x + cornerWidth, y + height - cornerHeight, width - 2 * cornerWidth, cornerHeight, frame + 7);
		drawImage(image, x + cornerWidth, y + cornerHeight, width - 2 * cornerWidth, height - 2 * cornerHeight, frame + 4);
	}

	public final void drawText(Image font, String text, float x, float y, float width, float height, float alignmentX, float alignmentY) {
		if (text.isEmpty()) {
			return;
		}

		float textHeight = font.getHeight(0);
		// Starts at minus one spacing so n glyphs add n - 1 gaps; "ab" with widths 5 and 6 and
		// spacing 1 gives -1 + 6 + 7 = 12, measured only when horizontal alignment needs it.
		float textWidth = -font.spacingX;
		if (alignmentX != 0) {
			for (int i = 0; i < text.length(); i++) {
				textWidth += font.spacingX + font.getWidth(text.charAt(i));
			}
		}

		// Height alignment uses the height of frame 0 as the line height.
		x = x + scaleX * alignmentX * (width - textWidth);
		y = y + scaleY * alignmentY * (height - textHeight);
		width = 0;
		// width is reused as the pen position, advanced by each glyph width plus spacing.
		for (int i = 0; i < text.length(); i++) {
			drawImage(font, x + scaleX * width, y, font.charToFrame(text.charAt(i)));
			width += font.spacingX + font.getWidth(text.charAt(i));
		}
	}

	public final void drawText(Image image, String text, float posX, float posY) {
		drawText(image, text, posX, posY, 0, 0, 0, 0);
	}

	private void drawTextureRect(Texture texture, float x1, float y1, float x2, float y2, float u1, float v1, float u2, float v2) {
		// Culls quads lying fully right of or below the virtual area, or fully left of or above
		// zero.
		if ((x1 >= calculatedWidth) || (y1 >= calculatedHeight)) {
			return;
		}
		if ((x2 < 0) || (y2 < 0)) {
			return;
		}

		// Batch checks run before clipping, so a quad that clipping then discards can still cause
		// a flush.
		if (currentQuad >= MAX_QUAD_COUNT) {
			flip();
		} else if (currentTexture != texture) {
			flush(0, 0);
		}

		// Clipping trims geometry and moves texture coordinates by the same fraction: x1=0, x2=10,
		// u1=0, u2=1 and minX=5 give u1 = 0.5 and x1 = 5.
		if (clipping) {
			float minX = clipRect[0];
			float minY = clipRect[1];
			float maxX = clipRect[2];
			float maxY = clipRect[3];
			// Clipping x
			if (x1 < minX) {
				u1 = u1 + (minX - x1) / (x2 - x1) * (u2 - u1);
				x1 = minX;
			}
			// Clipping y
			if (y1 < minY) {
				v1 = v1 + (minY - y1) / (y2 - y1) * (v2 - v1);
				y1 = minY;
			}
			// Clipping width
			if (x2 > maxX) {
				u2 = u2 - (x2 - maxX) / (x2 - x1) * (u2 - u1);
				x2 = maxX;
			}
			// Clipping height
			if (y2 > maxY) {
				v2 = v2 - (y2 - maxY) / (y2 - y1) * (v2 - v1);
				y2 = maxY;
			}
			// A quad fully outside the clip rectangle ends up empty or inverted and is dropped.
			if ((x1 >= x2) || (y1 >= y2)) {
				return;
			}
		}

		// Vertex array
		vertexArray[vertexPos] = x1;
		vertexArray[vertexPos + 1] = y1;
		vertexArray[vertexPos + 2] = x1;
		vertexArray[vertexPos + 3] = y2;
		vertexArray[vertexPos + 4] = x2;
		vertexArray[vertexPos + 5] = y2;
		vertexArray[vertexPos + 6] = x2;
		vertexArray[vertexPos + 7] = y1;
		vertexPos += 8;

		// Color array
		colorArray[colorPos] = calculatedColor;
		colorArray[colorPos + 1] = calculatedColor;
		colorArray[colorPos + 2] = calculatedColor;
		colorArray[colorPos + 3] = calculatedColor;
		colorPos += 4;

		// Texture coordinate array
		texArray[texPos] = u1;
		texArray[texPos + 1] = v1;
		texArray[texPos + 2] = u1;
		texArray[texPos + 3] = v2;
		texArray[texPos + 4] = u2;
		texArray[texPos + 5] = v2;
		texArray[texPos + 6] = u2;
		texArray[texPos + 7] = v1;
		texPos += 8;

		// Set texture
		currentTexture = texture;

		currentQuad++;
		drawCounter++;
	}

	public final void drawTextureTriangle(Texture texture, float x1, float y1, float x2, float y2, float x3, float y3, float u1, float v1, float u2, float v2, float u3, float v3) {
		// Culls on the triangle's bounding box against the virtual area.
		float min = Math.min(x1, Math.min(x2, x3));
		if (min >= calculatedWidth) { // Off-screen?
			return;
		}
		min = Math.min(y1, Math.min(y2, y3));
		if (min >= calculatedHeight) {
			return;
		}
		float max = Math.max(x1, Math.max(x2, x3));
		if (max < 0) {
			return;
		}
		max = Math.max(y1, Math.max(y2, y3));
		if (max < 0) {
			return;
		}

		// With clipping on, earlier quads are flushed so the scissor below applies to this
		// triangle alone.
		if (currentQuad >= MAX_QUAD_COUNT) {
			flip();
		} else if ((currentTexture != texture) || clipping) {
			flush(0, 0);
		}

		// Vertex array
		vertexArray[vertexPos] = x1;
		vertexArray[vertexPos + 1] = y1;
		vertexArray[vertexPos + 2] = x2;
		vertexArray[vertexPos + 3] = y2;
		vertexArray[vertexPos + 4] = x3;
		vertexArray[vertexPos + 5] = y3;
		// The fourth vertex repeats the first so the triangle fills the same four-vertex slot as a
		// quad.
		vertexArray[vertexPos + 6] = x1;
		vertexArray[vertexPos + 7] = y1;
		vertexPos += 8;

		// Color array
		colorArray[colorPos] = calculatedColor;
		colorArray[colorPos + 1] = calculatedColor;
		colorArray[colorPos + 2] = calculatedColor;
		colorArray[colorPos + 3] = calculatedColor;
		colorPos += 4;

		// Texture coordinate array
		texArray[texPos] = u1;
		texArray[texPos + 1] = v1;
		texArray[texPos + 2] = u2;
		texArray[texPos + 3] = v2;
		texArray[texPos + 4] = u3;
		texArray[texPos + 5] = v3;
		texArray[texPos + 6] = u1;
		texArray[texPos + 7] = v1;
		texPos += 8;

		// Set texture
		currentTexture = texture;

		currentQuad++;
		drawCounter++;
		// Triangles are clipped with the scissor test instead of by geometry; the clip rectangle
		// is scaled to physical pixels and its y flipped to GL's bottom-left origin, so with
		// heights of 100 a clip from y 10 to 30 gives scissor y 70 and height 20.
		if (clipping) {
			GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
			GLES20.glScissor(Math.round((float) clipRect[0] * width / calculatedWidth), Math.round(height - (float) clipRect[3] * height / calculatedHeight), Math.round((float) (clipRect[2] - clipRect[0]) * width / calculatedWidth), Math.round((float) (clipRect[3] - clipRect[1]) * height / calculatedHeight));
			flush(0, 0);
			GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
		}
	}

	/**
	 * Covers the area from 0, 0 to width, height with copies of the frame on a grid aligned to x,
	 * y.
	 */
	public final void drawTiled(Image image, float x, float y, int frame, float width, float height) {
		float frameWidth = image.getWidth(frame);
		float frameHeight = image.getHeight(frame);
		float offsetX = 0, offsetY = 0;
		float absScaleX = Math.abs(scaleX);
		float absScaleY = Math.abs(scaleY);

		// offsetX and offsetY are always zero, so these lines and the offsets below change
		// nothing.
		width += offsetX;
		height += offsetY;

		// Draw tiles
		float maxWidth = frameWidth * absScaleX;
		float maxHeight = frameHeight * absScaleY;
		float max2Width = width;
		float max2Height = height;

		// Positive modulo minus one tile, so the first tile starts at or left of zero; x=25 with a
		// tile width of 10 gives 25 % 10 = 5, then 15 % 10 = 5, minus 10 = -5.
		float px = (x % maxWidth + maxWidth) % maxWidth + (offsetX - maxWidth);
		float py = (y % maxHeight + maxHeight) % maxHeight + (offsetY - maxHeight);

		// Modify for mirroring
		if (scaleX < 0) {
			px -= maxWidth;
			max2Width += maxWidth;
		}
		if (scaleY < 0) {
			py -= maxHeight;
			max2Height += maxHeight;
		}

		for (float ix = px; ix < max2Width; ix += maxWidth) {
			for (float iy = py; iy < max2Height; iy += maxHeight) {
				drawImage(image, ix, iy, frame);
			}
		}
	}

	/**
	 * Draws what is pending and starts a new set of arrays from the beginning.
	 */
	public final void flip() {
		flush(0, 0);

		// Swapping leaves the previous set's contents in the other arrays.
		if (useBuffering) {
			float[] switchVertexArray = vertexArray;
			vertexArray = otherVertexArray;
			otherVertexArray = switchVertexArray;

			int[] switchColorArray = colorArray;
			colorArray = otherColorArray;
			otherColorArray = switchColorArray;

			float[] switchFloatArray = texArray;
			texArray = otherTexArray;
			otherTexArray = switchFloatArray;
		}

		frameCounter++;
		currentOffset = 0;
		currentQuad = 0;
		vertexPos = 0;
		colorPos = 0;
		texPos = 0;
	}

	public final void flush(float virtualOffsetX, float virtualOffsetY) {
		// With no surface, the pending quads are marked drawn and dropped.
		if ((width == 0) || (height == 0)) {
			currentOffset = currentQuad;
			return;
		}
		// Trims the viewport to a multiple of the integer scale factor; width 1000 and
		// calculatedWidth 300 give factor 3 and cut 1000 % 3 = 1, so the viewport is 999.
		int widthCut = (width <= calculatedWidth) ? 0 : width % (width / calculatedWidth);
		int heightCut = (height <= calculatedHeight) ? 0 : height % (height / calculatedHeight);
		GLES20.glViewport(0, 0, width - widthCut, height - heightCut);

		int drawCount = currentQuad - currentOffset;
		if ((drawCount > 0) && (currentShader != null)) {
			prepareFramebuffer();

			// A framebuffer target uses its own size as the viewport.
			if (currentFramebuffer != null) { // Framebuffer settings
				GLES20.glViewport(0, 0, currentFramebuffer.screenWidth, currentFramebuffer.screenHeight);
			}

			// Draw
			while (drawCount > 0) {
				int addOffset;
				// Chunks never exceed the direct buffers: 20000 pending quads with the limit at
				// 8191 draw as 8191, 8191 and 3618.
				if (drawCount > MAX_ELEMENT_ARRAY_QUAD_COUNT) {
					addOffset = MAX_ELEMENT_ARRAY_QUAD_COUNT;
				} else {
					addOffset = drawCount;
				}
				// Each chunk overwrites the buffers from the start, and rewinding to position 0
				// makes the attribute pointers read that chunk.
				vertexBuffer.put(vertexArray, currentOffset << 3, addOffset << 3);
				colorBuffer.put(colorArray, currentOffset << 2, addOffset << 2);
				texBuffer.put(texArray, currentOffset << 3, addOffset << 3);
				vertexBuffer.position(0);
				colorBuffer.position(0);
				texBuffer.position(0);

				// currentTexture is set by every draw method, so it is present whenever quads are
				// pending.
				if (currentTexture.currentContext != currentContext) {
					loadTexture(currentTexture);
				}
				if (currentShader.currentContext != currentContext) {
					loadShader(currentShader);
				}
				int outShaderProgram = currentShader.program;
				Texture outTexture = currentTexture;
				// Multi-unit textures bind each unit, then unit 0 is made active again.
				for (int i = 0; i < outTexture.units; i++) {
					GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
					GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, outTexture.ids[i]);
				}
				GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
				GLES20.glUseProgram(outShaderProgram);

				// Viewport
				GLES20.glUniform2f(GLES20.glGetUniformLocation(outShaderProgram, "viewport"), (float) 2 / calculatedWidth, -(float) 2 / calculatedHeight);
				GLES20.glUniform2f(GLES20.glGetUniformLocation(outShaderProgram, "offset"), virtualOffsetX, virtualOffsetY);

				int texLocation = GLES20.glGetUniformLocation(outShaderProgram, "texture");

				if (currentTexture.units == 1) {
					GLES20.glUniform1i(texLocation, 0);
				} else {
					int[] data = new int[currentTexture.units];
					for (int i = 0; i < currentTexture.units; i++) {
						data[i] = i;
					}
					GLES20.glUniform1iv(texLocation, data.length, data, 0);
				}

				// A shader without this uniform gets location -1, which GL ignores, so the default
				// shader is unaffected.
				GLES20.glUniform1i(GLES20.glGetUniformLocation(outShaderProgram, "units"), currentTexture.units);

				// Get handles to the vertex shader's attributes.
				int vertexHandle = GLES20.glGetAttribLocation(outShaderProgram, "vVertex");
				int colorHandle = GLES20.glGetAttribLocation(outShaderProgram, "vColor");
				int texCoordHandle = GLES20.glGetAttribLocation(outShaderProgram, "vTexCoord");

				// Enable vertex array handles
				GLES20.glEnableVertexAttribArray(vertexHandle);
				GLES20.glEnableVertexAttribArray(colorHandle);
				GLES20.glEnableVertexAttribArray(texCoordHandle);
				// Prepare the coordinate data
				GLES20.glVertexAttribPointer(vertexHandle, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
				// Colors are four normalized unsigned bytes per vertex, read from the packed ints.
				GLES20.glVertexAttribPointer(colorHandle, 4, GLES20.GL_UNSIGNED_BYTE, true, 0, colorBuffer);
				GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, texBuffer);

				// Draw the quads as indexed triangles
				GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBufferObject);
				// Six indices per quad make two triangles from its four vertices.
				GLES20.glDrawElements(GLES20.GL_TRIANGLES, addOffset * 6, GLES20.GL_UNSIGNED_SHORT, 0);
				GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
				GLES20.glDisableVertexAttribArray(vertexHandle);
				GLES20.glDisableVertexAttribArray(colorHandle);
				GLES20.glDisableVertexAttribArray(texCoordHandle);

				currentOffset += addOffset;
				drawCount -= addOffset;
			}

			releaseFramebuffer();
		}

		// Marks everything queued so far as drawn; the data stays in the arrays until flip rewinds
		// them.
		currentOffset = currentQuad;
	}

	public final float getHeightRatio() {
		// Virtual units per physical pixel; both ratios divide by the physical size, which must be
		// non-zero.
		return (float) calculatedHeight / height;
	}

	public final long getMemoryConsumption() {
		return getMemoryConsumption(MAX_QUAD_COUNT, MAX_ELEMENT_ARRAY_QUAD_COUNT, useBuffering);
	}

	/**
	 * Each term is quads * 4 vertices * 5 values (two position, one color, two texture) * 4 bytes,
	 * so 80 bytes per quad; the defaults give 655280 + 1310560 + 1310560 = 3276400 bytes.
	 */
	public static long getMemoryConsumption(int maxQuadCount, int maxElementArrayQuadCount, boolean useBuffering) {
		long count = 0;
		count += ((maxElementArrayQuadCount << 2) * 5) << 2; // Direct buffers
		count += ((maxQuadCount << 2) * 5) << 2;; // Vertex, color and tex arrays
		if (useBuffering) {
			count += ((maxQuadCount << 2) * 5) << 2;; // Buffer arrays
		}
		return count;
	}

	public final int[] getPixels(int[] pixels, int w, int h) {
		// Flushes so the pending quads are included, and allocates w * h ints when no array is
		// given.
		flush(0, 0);
		if (pixels == null) {
			pixels = new int[w * h];
		}
		// GL's origin is bottom-left, so starting at height - h reads the top h rows of the
		// surface.
		GLES20.glReadPixels(0, height - h, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, IntBuffer.wrap(pixels));
		return pixels;
	}

	public final float getWidthRatio() {
		return (float) calculatedWidth / width;
	}

	public final void loadShader(Shader shader) {
		// Compiles and links only when the shader's stamp differs from the current context.
		if (shader.currentContext != currentContext) {
			int context = currentContext;
			shader.vertex = Shader.loadShader(GLES20.GL_VERTEX_SHADER, shader.vSrc);
			shader.fragment = Shader.loadShader(GLES20.GL_FRAGMENT_SHADER, shader.fSrc);
			shader.program = GLES20.glCreateProgram(); // create empty OpenGL Program
			GLES20.glAttachShader(shader.program, shader.vertex); // add the vertex shader to program
			GLES20.glAttachShader(shader.program, shader.fragment); // add the fragment shader to program
			GLES20.glLinkProgram(shader.program); // creates OpenGL program executables
			final int[] linkStatus = new int[] {
				GLES20.GL_FALSE
			};
			GLES20.glGetProgramiv(shader.program, GLES20.GL_LINK_STATUS, linkStatus, 0);

			// On a link failure the stamp is not updated, so the next call tries to build the
			// shader again.
			if (linkStatus[0] == GLES20.GL_FALSE) {
				Log.e("Linker failed", GLES20.glGetProgramInfoLog(shader.program));
				shader.useable = false;
				throw new RuntimeException("Could not link shader: " + GLES20.glGetProgramInfoLog(shader.program));
			}

			shader.currentContext = context;
			shader.useable = true;
		}
	}

	public final void loadTexture(Texture texture) {
		// Names and storage are created only for a new context, with null data so the storage is
		// left unfilled here.
		if (texture.currentContext != currentContext) {
			// The stamp is set before creation, so after an exception below the texture still
			// counts as created for this context.
			texture.currentContext = currentContext;

			GLES20.glGenTextures(texture.units, texture.ids, 0);
			for (int i = 0; i < texture.units; i++) {
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.ids[i]);
				GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, texture.minFilter);
				GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, texture.magFilter);
				GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, texture.internalFormat, texture.width, texture.height, 0, texture.internalFormat, texture.formatType, null);

				// Check for errors
				int errorCode = GLES20.glGetError();
				if (errorCode != GLES20.GL_NO_ERROR) {
					throw new RuntimeException("Texture set up: " + errorCode + " in " + texture.toString());
				}
			}
		}

		// Upload texture data
		texture.source.start();

		// Check for errors
		int errorCode = GLES20.glGetError();
		// source.start() runs on every call, including when the GL objects already exist, and any
		// GL error left afterwards is reported here.
		if (errorCode != GLES20.GL_NO_ERROR) {
			throw new RuntimeException("Texture upload: " + errorCode + " in " + texture.toString());
		}
	}

	private void prepareFramebuffer() {
		// Creates the GL framebuffer once per context, loading its texture first so it has an id
		// to attach.
		if (currentFramebuffer != null) { // Framebuffer settings
			if (currentFramebuffer.currentContext != currentContext) { // Initializing
				FrameBuffer framebuffer = currentFramebuffer;
				if (framebuffer.texture.currentContext != currentContext) {
					loadTexture(framebuffer.texture);
				}
				framebuffer.currentContext = currentContext;
				int[] fbids = new int[1];
				GLES20.glGenFramebuffers(1, fbids, 0);
				framebuffer.id = fbids[0];
			}
			FrameBuffer framebuffer = currentFramebuffer;
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer.id);
			// Attaches the texture unit chosen by framebuffer.unit on each bind and requires a
			// complete framebuffer.
			GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, framebuffer.texture.ids[framebuffer.unit], 0);
			if (GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) != GLES20.GL_FRAMEBUFFER_COMPLETE) {
				throw new RuntimeException("Framebuffer not complete!");
			}
		}
	}

	private void releaseFramebuffer() {
		if (currentFramebuffer != null) { // Framebuffer settings
			// Returns drawing to the default framebuffer after each flush or clear.
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		}
	}

	public final void releaseFramebuffer(FrameBuffer framebuffer) {
		// setFramebuffer flushes pending quads to this target before its objects are deleted.
		if (currentFramebuffer == framebuffer) {
			setFramebuffer(null);
		}
		releaseTexture(framebuffer.texture);
		framebuffer.currentContext = -1;
		int[] fbids = new int[] {
			framebuffer.id
		};
		GLES20.glDeleteFramebuffers(1, fbids, 0);
	}

	public static void releaseTexture(Texture texture) {
		// The -1 stamp makes the next loadTexture generate new ids.
		texture.currentContext = -1;
		GLES20.glDeleteTextures(texture.units, texture.ids, 0);
	}

	public final void releaseShader(Shader shader) {
		// Only the stamp is reset; a current shader is replaced by the default, which flushes
		// first.
		shader.currentContext = -1;
		if (currentShader == shader) {
			setShader(null);
		}
	}

	public final void resize(int newWidth, int newHeight) {
		width = newWidth;
		height = newHeight;

		// Virtual sizes take priority; otherwise drawing uses physical pixels.
		calculatedWidth = virtualWidth > 0 ? virtualWidth : width;
		calculatedHeight = virtualHeight > 0 ? virtualHeight : height;
	}

	public final void setAdditive(int value) {
		// The value is not clamped; calculateColor expects 0..255.
		if (value != additive) {
			additive = value;
			calculateColor();
		}
	}

	public final void setBlending(int blending) {
		// Pending quads belong to the old blend mode, so they are drawn before it changes.
		if (blending != this.blending) {
			flush(0, 0); // Flush current blending
			this.blending = blending;
			applyBlending();
		}
	}

	public final void setClipRect(int x, int y, int width, int height) {
		// Clipping stays on until the public clipping field is set to false.
		clipping = true;
		clipRect[0] = x;
		clipRect[1] = y;
		clipRect[2] = x + width;
		clipRect[3] = y + height;
	}

	public final void setColor(int red, int green, int blue) {
		// Inputs are clamped, so -5 becomes 0 and 300 becomes 255.
		if ((red != r) || (green != g) || (blue != b)) {
			r = Math.min(Math.max(red, 0), 255);
			g = Math.min(Math.max(green, 0), 255);
			b = Math.min(Math.max(blue, 0), 255);
			calculateColor();
		}
	}

	public final void setColor(int red, int green, int blue, int value) {
		if ((red != r) || (green != g) || (blue != b) || (value != alpha)) {
			r = Math.min(Math.max(red, 0), 255);
			g = Math.min(Math.max(green, 0), 255);
			b = Math.min(Math.max(blue, 0), 255);
			alpha = Math.min(Math.max(value, 0), 255);
			calculateColor();
		}
	}

	public final void setColor(Color clr) {
		// Alpha is left unchanged.
		setColor(clr.r, clr.g, clr.b);
	}

	public final void setFramebuffer(FrameBuffer framebuffer) {
		// Pending quads go to the old target before the switch.
		flush(0, 0);
		currentFramebuffer = framebuffer;
	}

	public final void setScale(float x, float y) {
		// No flush is needed because scale is applied to vertex positions when each primitive is
		// queued.
		this.scaleX = x;
		this.scaleY = y;
	}

	public final void setShader(Shader shader) {
		// Null selects the default shader; loading and glUseProgram run even when the shader is
		// unchanged.
		if (shader == null) {
			shader = defaultShader;
		}
		if (currentShader != shader) {
			flush(0, 0);
			currentShader = shader;
		}
		loadShader(currentShader);
		GLES20.glUseProgram(currentShader.program);
	}

	public final void setTransparency(int value) {
		// Clamped to 0..255; the color is only recomputed when the raw value differs from the
		// stored alpha.
		if (value != alpha) {
			alpha = Math.min(Math.max(value, 0), 255);
			calculateColor();
		}
	}

	public final void setVirtualSize(int virtualWidth, int virtualHeight) {
		// Recomputes the drawing size from the current physical size; a value of zero or less
		// restores physical pixels.
		this.virtualWidth = virtualWidth;
		this.virtualHeight = virtualHeight;
		resize(width, height);
	}
}
