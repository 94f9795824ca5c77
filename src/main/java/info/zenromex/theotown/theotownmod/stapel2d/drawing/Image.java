/*
 * Keeps an atlas of frames cut from one texture, each stored as eight floats in uvs: normalized
 * u0, v0, u1, v1, then drawn width and height, then handle x and y. The addFrame variants convert
 * pixel rectangles using the image size, offset and scale. All of them append through appendFrame,
 * which grows the array and hands out consecutive indexes. Text drawing maps chars to frames and
 * sums their widths.
 */
package info.zenromex.theotown.theotownmod.stapel2d.drawing;

import android.util.SparseIntArray;

import info.zenromex.theotown.theotownmod.resources.Settings;

import java.util.Arrays;

public final class Image {
	int width, height;
	float offsetX, offsetY;
	float scaleX, scaleY;
	public float[] uvs;
	/**
	 * The number of frames appended so far, which is also the index the next frame gets.
	 */
	public int currentFrame;
	public int unknownFrame;
	public Texture texture;
	public float spacingX = 0, spacingY = 0;
	public SparseIntArray charToFrameMapping;
	/**
	 * Direct lookup for chars below its length, where -1 marks a char without a frame.
	 */
	public int[] charToFrameTable;

	private Image() {
		this(1024);
	}

	private Image(int capacity) {
		uvs = new float[capacity * 8];
		scaleX = 1;
		scaleY = 1;
	}

	public Image(int width, int height) {
		this();
		this.width = width;
		this.height = height;
	}

	public Image(Texture texture) {
		this();
		this.texture = texture;
		width = texture.width;
		height = texture.height;
	}

	public Image(Texture texture, byte b) {
		this(1);
		this.texture = texture;
		width = texture.width;
		height = texture.height;
	}

	private int appendFrame(float u0, float v0, float u1, float v1, float w, float h, float ox, float oy) {
		// Resize arrays if necessary
		if (uvs.length < currentFrame * 8 + 8) {
			uvs = Arrays.copyOf(uvs, uvs.length * 2);
		}

		// Append frame at currentFrame index
		int i = currentFrame * 8;
		uvs[i] = u0;
		uvs[i + 1] = v0;
		uvs[i + 2] = u1;
		uvs[i + 3] = v1;
		uvs[i + 4] = w;
		uvs[i + 5] = h;
		uvs[i + 6] = ox;
		uvs[i + 7] = oy;

		int index = currentFrame;
		currentFrame++;
		return index;
	}

	public final int addFrame(float left, float top, float w, float h) {
		return addFrame(left, top, w, h, 0, 0);
	}

	public final int addFrame(float left, float top, float w, float h, float ox, float oy) {
		// With width 256, left 32 and w 16, u0 is 0.125 and u1 is 0.1875; abs keeps sizes positive
		// for flipped, negative spans.
		return appendFrame((offsetX + left) / width, (offsetY + top) / height, (offsetX + left + w) / width, (offsetY + top + h) / height, Math.abs(scaleX * w), Math.abs(scaleY * h), ox, oy);
	}

	/**
	 * Copies an existing frame and gives the copy a new handle.
	 */
	public final int addFrame(int index, float ox, float oy) {
		index *= 8;
		return appendFrame(uvs[index], uvs[index + 1], uvs[index + 2], uvs[index + 3], uvs[index + 4], uvs[index + 5], ox, oy);
	}

	/**
	 * Cuts a 3 by 3 grid in row order, so startFrame plus 4 is the centre cell.
	 */
	public final int addNinePatch(float left, float top, float w, float h) {
		int startFrame = currentFrame;

		addFrame(left, top, w, h);
		addFrame(left + w, top, w, h);
		addFrame(left + w + w, top, w, h);

		addFrame(left, top + h, w, h);
		addFrame(left + w, top + h, w, h);
		addFrame(left + w + w, top + h, w, h);

		addFrame(left, top + h + h, w, h);
		addFrame(left + w, top + h + h, w, h);
		addFrame(left + w + w, top + h + h, w, h);

		return startFrame;
	}

	public final int addStrip(float left, float top, float stripWidth, float w, float h, int count, float ow) {
		float x = left;
		float y = top;
		int index = currentFrame;

		for (int i = 0; i < count; i++) {
			addFrame(x, y, w, h, 0, ow);
			x += w;
			// The 0.01 tolerance keeps a frame that ends exactly on the edge, so stripWidth 64
			// with w 16 gives four frames per row.
			if (x + w > left + stripWidth + 0.01f) {
				x = left;
				y += h;
			}
		}

		return index;
	}

	public final int charToFrame(char c) {
		int frame;
		if (c < charToFrameTable.length) {
			// Get char frame
			frame = charToFrameTable[c];

			if (frame == -1) {
				frame = unknownFrame;
				registerMissingChar(c);
			}
		} else {
			frame = charToFrameMapping.get(c, unknownFrame);

			// '?' is not recorded as missing when it lands on the unknown frame.
			if (c != '?' && frame == unknownFrame) {
				registerMissingChar(c);
			}
		}
		return frame;
	}

	private static void registerMissingChar(char c) {
		if (Settings.missingChars.indexOf(c) < 0) {
			Settings.missingChars += Character.toString(c);
		}
	}

	public final float getHandleX(int frame) {
		return uvs[(frame << 3) + 6];
	}

	public final float getHandleY(int frame) {
		return uvs[(frame << 3) + 7];
	}

	public final float getHeight(int frame) {
		return uvs[(frame << 3) + 5];
	}

	public final float getSpaceHeight() {
		return getHeight(charToFrame(' '));
	}

	public final float[] getUVCoords(int frame) {
		frame <<= 3;
		float[] coords = new float[4];
		coords[0] = uvs[frame];
		coords[1] = uvs[frame + 1];
		coords[2] = uvs[frame + 2];
		coords[3] = uvs[frame + 3];
		return coords;
	}

	public final float getWidth(char c) {
		return getWidth(charToFrame(c));
	}

	public final float getWidth(int frame) {
		return uvs[(frame << 3) + 4];
	}

	public final float getWidth(String text) {
		float w = 0f;

		// n chars get n - 1 gaps: widths 5 and 6 with spacing 1 give 12, and empty text gives 0.
		if (!text.isEmpty()) {
			for (int i = 0; i < text.length(); i++) {
				w += getWidth(text.charAt(i)) + spacingX;
			}
			w -= spacingX;
		}

		return w;
	}

	public final void scale(int frame, float x, float y) {
		// The texture coordinates are left unchanged.
		frame <<= 3;
		uvs[frame + 4] *= x;
		uvs[frame + 5] *= y;
		uvs[frame + 6] *= x;
		uvs[frame + 7] *= y;
	}

	public final void setHandle(int frame, float x, float y) {
		uvs[(frame << 3) + 6] = x;
		uvs[(frame << 3) + 7] = y;
	}

	/**
	 * Also resets the y offset; only frames added later are affected.
	 */
	public final void setOffset(float x) {
		offsetX = x;
		offsetY = 0;
	}

	public final void setScale(float x, float y) {
		scaleX = x;
		scaleY = y;
	}
}
