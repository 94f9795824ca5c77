/*
 * Decodes an Android raw resource into a Bitmap, reading the resource from scratch on each call.
 */
package info.zenromex.theotown.theotownmod.stapel2d.drawing;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public final class BitmapTextureSource extends AbstractBitmapTextureSource {
	
	Resources resources;
	int bmp;
	
	public BitmapTextureSource(Resources resources, int resId) {
		this.resources = resources;
		this.bmp = resId;
	}

	@Override
	public final Bitmap getBitmap() {
		InputStream in = resources.openRawResource(bmp);
		Bitmap b;
		try {
			b = BitmapFactory.decodeStream(in);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
		// Fills the inherited size fields directly, so a later getWidth or getHeight needs no
		// extra decode.
		w = b.getWidth();
		h = b.getHeight();
		return b;
	}

}
