/*
 * Turns a city's stored preview pixels into a texture image. The constructor sizes a square
 * power-of-two texture and starts a worker thread, which loads the preview if needed, copies it
 * into the texture source and publishes an Image. Callers then check readyForUpload and call
 * upload, and release stops the worker and frees the texture. The object lock guards image and
 * texture between the worker and callers.
 */
package info.zenromex.theotown.theotownmod.cityfile;

import android.os.SystemClock;

import info.zenromex.theotown.theotownmod.maploader.CityKeeper;
import info.zenromex.theotown.theotownmod.maploader.LightCityInfo;
import info.zenromex.theotown.theotownmod.resources.Constants;
import info.zenromex.theotown.theotownmod.resources.Settings;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.DynamicTextureSource;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Image;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Texture;

public final class MapPreviewRenderer {
	CityKeeper map;
	public Image image;
	private Thread worker;
	Texture texture;
	int width;
	int height;
	private Engine engine;
	public long finished;
	public boolean isUploaded;

	public MapPreviewRenderer(CityKeeper map, Engine engine) {
		this.map = map;
		this.engine = engine;
		prepare();
	}

	private synchronized void prepare() {
		final LightCityInfo info = map.info;
		if (!info.hasPreview)
			return;
		width = info.previewWidth;
		height = info.previewHeight;
		// Smallest power of two, at least 16, that is not below the width; e.g. width 100 gives
		// 128.
		int texWidth = 16;
		while (texWidth < width)
			texWidth <<= 1;
		// Square texture, sized by the preview width
		int texHeight = texWidth;
		// Empty or oversized previews leave texture and image null, so readyForUpload stays false.
		if (width <= 0 || height <= 0 || Math.max(width, height) > Constants.MAX_TEXTURE_SIZE) {
			return;
		}
		DynamicTextureSource src = new DynamicTextureSource(texWidth, texHeight);
		texture = new Texture(src);
		if (Settings.useLowColorDepth) {
			texture.setColorDepth();
		}

		final int texWidth_ = texWidth;
		final int texHeight_ = texHeight;
		worker = new Thread() {
			@Override
			public void run() {
				if (info.previewData == null)
					map.loadLightInfo(false, true);
				int[] previewData = map.info.previewData;
				if (previewData == null)
					return;
				int[] data = new int[texWidth_ * texHeight_];
				for (int a = 0; a < data.length; a ++) {
					// Checks for interruption every 1000 pixels so that release does not wait for
					// a full copy.
					if (a % 1000 == 0) {
						if (Thread.currentThread().isInterrupted()) {
							return;
						}
					}

					int x = a % texWidth_;
					// Shifts rows down into the square. With width 100, height 60 and texture 128,
					// texture row r reads y = r - 31, so source row 1 lands at row 32. Rows with y
					// of 0 or less, or at least height, stay 0.
					int y = a / texWidth_ - width / 2 - texHeight_ / 2 + height + width / 4 - 2;
					if (x < width && y > 0 && y < height)
						data[a] = previewData[x + width * y];
					else
						data[a] = 0;
				}
				src.setData(data);
				// Taking the lock means image is never published after release has cleared it. The
				// interrupt check drops the result once release has stopped the worker.
				synchronized (MapPreviewRenderer.this) {
					if (!Thread.currentThread().isInterrupted()) {
						image = new Image(texture);
						image.addFrame(0, (texWidth_ - width) / 2, width, width, 0, width / 2);
					}
				}
			}
		};
		worker.start();
	}

	public final void release() {
		// Joined without the lock, which the worker takes at its end
		if (worker != null && worker.isAlive()) {
			worker.interrupt();
			try {
				worker.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		synchronized (this) {
			image = null;
			if (texture != null) {
				Engine.releaseTexture(texture);
				texture = null;
			}
		}
	}

	/**
	 * True once the worker has published the image and upload has not yet run.
	 */
	public final synchronized boolean readyForUpload() {
		return image != null && !isUploaded;
	}

	/**
	 * Loads the texture through the engine and records the upload time as uptime in milliseconds.
	 */
	public final synchronized void upload() {
		if (texture != null) {
			engine.loadTexture(texture);
			finished = SystemClock.uptimeMillis();
			isUploaded = true;
		}
	}
}
