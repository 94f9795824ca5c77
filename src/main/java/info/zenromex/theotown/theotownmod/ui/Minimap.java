/*
 * Draws a city minimap: a small texture rendered on a background thread by MinimapRenderer,
 * overlaid with a faint quad that marks the current camera view, and moves the camera to wherever
 * the gadget is touched. draw calls prepareDrawing each frame. prepareDrawing uploads a finished
 * render into the texture and starts a new render thread once drawCounter runs out. The volatile
 * workerWorking and done flags pass results between that thread and the drawing thread. flush,
 * setVisible and touches zero drawCounter so the next frame starts a fresh render, and free
 * releases the texture.
 */
package info.zenromex.theotown.theotownmod.ui;

import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.IsoConverter;
import info.zenromex.theotown.theotownmod.map.MinimapRenderer;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.DynamicTextureSource;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Image;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Texture;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;
import info.zenromex.theotown.theotownmod.stapel2d.gui.SensitiveGadget;

public final class Minimap extends SensitiveGadget {

	private City city;

	private DynamicTextureSource textureSource;
	private Texture texture;

	volatile boolean workerWorking, done;
	MinimapRenderer minimapRenderer;
	private int drawCounter;

	public Minimap(City city, Gadget parent) {
		super(0, 0, 128, 128, parent);
		this.city = city;

		// The texture is capped at 128 tiles per side, so a 200x90 city gets a 128x90 texture that
		// is then stretched to the gadget size.
		int mapWidth = Math.min(city.width, 128);
		int mapHeight = Math.min(city.height, 128);

		textureSource = new DynamicTextureSource(mapWidth, mapHeight);
		texture = new Texture(textureSource);
		minimapRenderer = new MinimapRenderer(city, mapWidth, mapHeight);

		img = new Image(texture);
		// The frame starts at row mapHeight with a negative height, so it spans the texture from
		// bottom to top; the view overlay and touch mapping below flip y to match.
		img.addFrame(0, mapHeight, mapWidth, -mapHeight);
	}

	@Override
	public final void draw(int xOffset, int yOffset) {
		super.draw(xOffset, yOffset);
		Engine e = skin.engine;

		// This runs before the background is drawn, so a render finished since the last frame
		// shows up immediately.
		prepareDrawing();

		// Background
		e.drawImage(img, x + xOffset, y + yOffset, getWidth(), getHeight(), 0);
		float[] uv = Resources.IMAGE_WORLD.getUVCoords(Resources.FRAME_RECT);

		// View
		float[] coords = new float[8];

		IsoConverter isoConverter = city.iso;
		float viewWidth = isoConverter.view.width;
		float viewHeight = isoConverter.view.height;
		float mmWidth = width;
		float mmHeight = height;
		// These factors scale tile coordinates to minimap pixels; for example, a 128 px gadget
		// over a 256-tile city gives 0.5.
		float tileFactorX = mmWidth / city.width;
		float tileFactorY = mmHeight / city.height;

		// The four screen corners of the view, clockwise from the origin, are converted to tile
		// coordinates and scaled, with y subtracted from height to match the flipped texture.
		coords[0] = isoConverter.absToIsoX(0, 0) * tileFactorX;
		coords[1] = height - isoConverter.absToIsoY(0, 0) * tileFactorY;
		coords[2] = isoConverter.absToIsoX(viewWidth, 0) * tileFactorX;
		coords[3] = height - isoConverter.absToIsoY(viewWidth, 0) * tileFactorY;
		coords[4] = isoConverter.absToIsoX(viewWidth, viewHeight) * tileFactorX;
		coords[5] = height - isoConverter.absToIsoY(viewWidth, viewHeight) * tileFactorY;
		coords[6] = isoConverter.absToIsoX(0, viewHeight) * tileFactorX;
		coords[7] = height - isoConverter.absToIsoY(0, viewHeight) * tileFactorY;

		e.setClipRect(xOffset, yOffset, width, height);

		// White is drawn additively at transparency 64 as a light highlight; each pair of
		// triangles covers a quad split along the corner 0 to corner 2 diagonal.
		e.setAdditive(255);
		e.setTransparency(64);
		e.drawTextureTriangle(Resources.TEXTURE_WORLD, xOffset + coords[0], yOffset + coords[1], xOffset + coords[4], yOffset + coords[5], xOffset + coords[2], yOffset + coords[3],
				uv[0], uv[1], uv[2], uv[3], uv[2], uv[1]);
		e.drawTextureTriangle(Resources.TEXTURE_WORLD, xOffset + coords[0], yOffset + coords[1], xOffset + coords[6], yOffset + coords[7], xOffset + coords[4], yOffset + coords[5],
				uv[0], uv[1], uv[0], uv[3], uv[2], uv[3]);

		// Corners 0 and 1 are replaced by corners 3 and 2, each shifted by -1 on both axes, so the
		// next two triangles cover only a thin strip along the edge between corners 3 and 2.
		coords[0] = coords[6] - 1;
		coords[1] = coords[7] - 1;
		coords[2] = coords[4] - 1;
		coords[3] = coords[5] - 1;

		e.drawTextureTriangle(Resources.TEXTURE_WORLD, xOffset + coords[0], yOffset + coords[1], xOffset + coords[4], yOffset + coords[5], xOffset + coords[2], yOffset + coords[3],
				uv[0], uv[1], uv[2], uv[3], uv[2], uv[1]);
		e.drawTextureTriangle(Resources.TEXTURE_WORLD, xOffset + coords[0], yOffset + coords[1], xOffset + coords[6], yOffset + coords[7], xOffset + coords[4], yOffset + coords[5],
				uv[0], uv[1], uv[0], uv[3], uv[2], uv[3]);

		// The blend state is restored so that later gadgets draw normally.
		e.setTransparency(255);
		e.setAdditive(0);

		e.clipping = false;

		drawChildren(xOffset, yOffset);
	}

	@Override
	public final void flush() {
		drawCounter = 0;
	}

	@Override
	public final void free() {
		Engine.releaseTexture(texture);
		super.free();
	}

	@Override
	protected final void onUpdate() {
		super.onUpdate();

		// When tp is set, its offset inside rect is scaled to tiles, with y inverted. For example,
		// if rect is 128 wide at x 0 and the city is 256 wide, tp.x 64 gives tile 128.
		if (tp != null) {
			int absX = Math.round(city.width * (tp.x - rect.x) / rect.width);
			int absY = Math.round(city.height * (-tp.y + rect.y + rect.height) / rect.height);

			city.setViewTo(absX, absY);

			// Zeroing the counter re-renders the minimap straight after the view moves.
			drawCounter = 0;
		}
	}

	/**
	 * Uploads happen only while no worker is running, so the renderer's data is never read while
	 * it is being written. A new render starts only when the counter has reached zero and the
	 * worker is idle; a slow worker lets the counter go below zero.
	 */
	public final void prepareDrawing() {
		Engine e = skin.engine;

		if (!workerWorking && done) {
			textureSource.setData(minimapRenderer.data);
			e.loadTexture(texture);
			done = false;
		}
		if (drawCounter <= 0 && !workerWorking) {
			// The flag is set before the thread starts, so the next frame cannot launch a second
			// worker.
			workerWorking = true;
			new Thread() {

				@Override
				public void run() {
					minimapRenderer.render();
					workerWorking = false;
					done = true;
				}
			}.start();
			// This is decremented below on the same call, so the next render starts at the
			// earliest 64 calls later.
			drawCounter = 64;
		}
		drawCounter--;
	}

	public Image img;

	@Override
	public final void setVisible(boolean visible) {
		super.setVisible(visible);
		drawCounter = 0;
	}

}
