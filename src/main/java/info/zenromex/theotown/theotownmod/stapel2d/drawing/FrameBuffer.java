package info.zenromex.theotown.theotownmod.stapel2d.drawing;

public final class FrameBuffer {
	public Texture texture;
	int id, unit;
	int screenWidth;
	int screenHeight;
	public int currentContext = -1;

	private FrameBuffer(Texture outputTexture, int w, int h) {
		texture = outputTexture;
		unit = 0;
		screenWidth = w;
		screenHeight = h;
	}

	/**
	 * The texture is rounded up to a square power of two, so the screen covers only part of it.
	 */
	public static FrameBuffer createForScreen(int w, int h) {
		Texture texture = new Texture(new DynamicTextureSource(w, h));
		return new FrameBuffer(texture, w, h);
	}

	public final Image getImage(int w, int h) {
		// Frame covering the screen area of the texture, flipped vertically
		Image image = new Image(texture);
		// For an 800x600 screen on a 1024 texture, u runs from 0 to 0.78125 and v from 0.5859375
		// down to 0.
		image.addFrame(0f, screenHeight, screenWidth, -screenHeight);
		// This crops that part from the texture
		image.uvs[2] *= (float) w / screenWidth;
		// v runs down from the screen's top row, so the kept rows end h rows below it.
		image.uvs[3] = image.uvs[1] * (screenHeight - h) / screenHeight;
		// The frame is w by h pixels in size.
		image.uvs[4] = w;
		image.uvs[5] = h;
		return image;
	}
}
