package info.zenromex.theotown.theotownmod.stapel2d.drawing;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapTextureSource extends AbstractBitmapTextureSource {
	
	Resources resources;
	int bmp;
	
	public BitmapTextureSource(Resources resources, int resId) {
		this.resources = resources;
		this.bmp = resId;
	}

	@Override
	public final Bitmap getBitmap() {
		// Decodes the resource again on every call. Width and height are cached here too, so
		// callers that skip extractBitmap still fill the cache.
		Bitmap b = BitmapFactory.decodeStream(resources.openRawResource(bmp));
		w = b.getWidth();
		h = b.getHeight();
		return b;
	}

}
