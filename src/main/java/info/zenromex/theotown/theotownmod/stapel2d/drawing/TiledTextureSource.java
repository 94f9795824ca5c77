/*
 * Assembles one texture from several bitmap sources, each placed at an offset on a chosen unit,
 * and uploads them one after another when loaded.
 */
package info.zenromex.theotown.theotownmod.stapel2d.drawing;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import info.zenromex.theotown.theotownmod.stapel2d.util.IntList;

import java.util.ArrayList;
import java.util.List;

public final class TiledTextureSource extends TextureSource {
	
	private int w, h;
	private int units;
	/**
	 * Parallel lists: entry i of each one describes the same source.
	 */
	private List<AbstractBitmapTextureSource> bitmaps;
	private IntList targetX, targetY, targetUnit;
	
	public TiledTextureSource(int w, int h, int units) {
		this.w = w;
		this.h = h;
		this.units = units;
		
		bitmaps = new ArrayList<AbstractBitmapTextureSource>();
		targetX = new IntList();
		targetY = new IntList();
		targetUnit = new IntList();
	}
	
	public final void addSource(AbstractBitmapTextureSource bitmap, int x, int y) {
		addSource(bitmap, x, y, 0);
	}

	public final void addSource(AbstractBitmapTextureSource bitmap, int x, int y, int unit) {
		//Calculate real unit and offset
		if (x >= w) {
			x -= w;
			unit++;
		}
		if (y >= h) {
			y -= h;
			unit += 2;
		}
		
		bitmaps.add(bitmap);
		targetX.add(x);
		targetY.add(y);
		targetUnit.add(unit);
	}
	
	@Override
	public final int getHeight() {
		return h;
	}

	@Override
	public final int getUnits() {
		return units;
	}

	@Override
	public final int getWidth() {
		return w;
	}

	@Override
	protected final void load() {
		for (int i = 0; i < bitmaps.size(); i++) {
			Bitmap b = bitmaps.get(i).getBitmap();
			int x = targetX.data[i];
			int y = targetY.data[i];
			int unit = targetUnit.data[i];

			texture.bindUnit(unit);
			GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, x, y, b);
			// Each bitmap is decoded at upload time and recycled right after.
			b.recycle();
		}
	}

}
