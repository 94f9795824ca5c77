/*
 * Draws a one-frame splash screen. The single update call clears the screen and draws a randomly
 * chosen picture over the whole screen through a temporary shader that dims and lightens its
 * colors. It then draws the phoenix logo centered on top with nearest filtering and pops itself
 * from the stack. Both pictures go through blitCentered, which builds a texture, sizes the image
 * to cover the screen, shrinks it by a border factor, flushes and frees the texture. prepare,
 * enter, leave and drop do nothing.
 */
package info.zenromex.theotown.theotownmod.stages;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.AbstractBitmapTextureSource;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.BitmapTextureSource;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Image;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Shader;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Texture;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stage;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stapel2DGameContext;
import info.zenromex.theotown.theotownmod.stapel2d.util.IntList;
import info.zenromex.theotown.theotownmod.util.Files;
import info.zenromex.theotown.theotownmod.util.UnpackedInputStream;

import java.io.InputStream;
import java.util.Random;

public final class StartlogoStage extends Stage {

	Stapel2DGameContext context;
	
	public StartlogoStage(Stapel2DGameContext context) {
		this.context = context;
	}
	
	@Override
	public void prepare() {

	}

	@Override
	public void enter() {

	}

	/**
	 * Loads the resource id into a fresh texture: with stream true it decodes through
	 * UnpackedInputStream from context.openStream, otherwise it reads a regular Android resource.
	 * It then scales the image to cover the whole screen while keeping its aspect ratio and
	 * shrinks it on every side by the same offset, w * (1 - border) / 2. Example: a 512x512 image
	 * on a 1280x720 screen has ratio 1, below 1.78, so w = h = 1280; with border 0.5 the offset is
	 * 320, and the image is drawn 640x640 at (320, 40), centered.
	 */
	private void blitCentered(final int id, Engine engine, float border, int filtering, boolean stream) {
		Texture texture = stream ? new Texture(new AbstractBitmapTextureSource() {
			@Override
			public Bitmap getBitmap() {
				InputStream in = context.openStream(id);
				try {
					return BitmapFactory.decodeStream(new UnpackedInputStream(in));
				} finally {
					Files.closeQuietly(in);
				}
			}
		}) : new Texture(new BitmapTextureSource(context.context.getResources(), id));
		texture.setFiltering(filtering, filtering);
		Image img = new Image(texture);
		img.addFrame(.0f, .0f, img.texture.width, img.texture.height);
		
		int w, h;
		float ratio = (float) img.getWidth(0) / img.getHeight(0);
		if (ratio > (float) engine.width / engine.height) {
			h = engine.height;
			w = Math.round(h * ratio);
		}
		else {
			w = engine.width;
			h = Math.round(w / ratio);
		}
		float offset = w * (1.0f - border) * 0.5f;
		engine.drawImage(img, 
				(engine.width - w) / 2 + offset, 
				(engine.height - h) / 2 + offset, w - 2 * offset, h - 2 * offset, 0);
		
		// Flushing before the release lets the queued draw use the texture while it still exists;
		// each call frees its own texture, so nothing stays loaded after the splash.
		engine.flush(.0f, .0f);
		Engine.releaseTexture(texture);
	}
	
	@Override
	public void update() {
		Engine engine = context.engine;
		
		IntList images = new IntList();
		images.add(R.drawable.theotown_catwalk);
		images.add(R.drawable.theotown_car);
		images.add(R.drawable.theotown_road);
		images.add(R.drawable.theotown_airplane);
		images.add(R.drawable.theotown_building);
		images.add(R.drawable.theotown_flag);
		images.add(R.drawable.theotown_wallpaper1);
		images.add(R.drawable.theotown_wallpaper2);
		images.add(R.drawable.theotown_wallpaper3);
		images.add(R.drawable.theotown_wallpaper4);
		
		engine.clear(Colors.BLACK);
		engine.setColor(Colors.WHITE);
		engine.setTransparency(255);
		// The fragment shader multiplies the sampled color by 0.75 and adds 0.5 to every channel,
		// so the background comes out washed out and light behind the logo; the vertex shader
		// premultiplies the color by its alpha.
		engine.setShader(new Shader("attribute vec2 vVertex;\n"+
					"attribute vec4 vColor;\n"+
					"attribute vec2 vTexCoord;\n"+
					"uniform vec2 viewport;\n"+
					"uniform vec2 offset;\n"+
					"varying vec4 color;\n"+
					"varying vec2 texCoord;\n"+
					"void main() {\n"+
					"    color = vec4(vColor.rgb * vColor.a, vColor.a);\n"+
					"    texCoord = vTexCoord;\n"+
					"    gl_Position = vec4((vVertex.x + offset.x) * viewport.x - 1.0, (vVertex.y + offset.y) * viewport.y + 1.0, 0.0, 1.0);\n"+
					"}", 
					"precision mediump float;\n"+
					"uniform sampler2D texture;\n"+
					"varying vec4 color;\n"+
					"varying vec2 texCoord;\n"+
					"void main() {\n"+
					"    gl_FragColor = color * texture2D(texture, texCoord) * 0.75 + 0.5 * vec4(1.0);\n"+
					"}"));
		
		// Picks one of the ten listed backgrounds uniformly; a border of 1.0 gives an offset of
		// zero, so the picture covers the screen.
		int cur = new Random().nextInt(images.size);
		blitCentered(images.data[cur], engine, 1.0f, GLES20.GL_LINEAR, false);
		engine.setTransparency(255);
		// Restores the default shader so the logo is drawn with its own colors.
		engine.setShader(null);
		
		// Calculate border
		float border = 64.0f / Math.min(engine.calculatedWidth, engine.calculatedHeight);
		while (border < 0.25f) border *= 2.0f;
		
		blitCentered(R.drawable.phoenix, engine, border, GLES20.GL_NEAREST, true);
		
		// Pops right after drawing once, so this stage never runs a second update.
		stack.pop();
	}

	@Override
	public void leave() {
		
	}

	@Override
	public void drop() {
		
	}
	
	@Override
	public String toString() {
		return "StartlogoStage";
	}
}
