/*
 * Blurs an offscreen copy of the screen in repeated separable passes. prepare creates two
 * linear-filtered framebuffers at the engine's computed size, and the scene is drawn into
 * framebuffer0 between beginFilling and endFilling. Each step blurs horizontally from framebuffer0
 * into framebuffer1, then vertically back, so the result lands in image. count tracks finished
 * steps against target.
 */
package info.zenromex.theotown.theotownmod.util;

import android.opengl.GLES20;

import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.Settings;
import info.zenromex.theotown.theotownmod.resources.ShaderConfig;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.FrameBuffer;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Image;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Texture;

public final class BlurScreen
{
	// Settings
	private boolean instant;
	/**
	 * Step count that also seeds target: 3 with Settings.useBlur, otherwise 0, which makes every
	 * step return at once.
	 */
	private int radius;
	public int target;

	// System
	public Engine engine;

	// Fields
	public Image image;
	private Image oImage;
	private FrameBuffer framebuffer1;
	public FrameBuffer framebuffer0; 
	public int count;

	public BlurScreen(Engine engine)
	{
		this(engine, Settings.useBlur ? 3 : 0);
	}
	
	private BlurScreen(Engine engine, int radius)
	{
		this.engine = engine;
		this.radius = radius;
		this.target = radius;
		instant = false;
	}


	public final void beginFilling()
	{
		engine.setFramebuffer(framebuffer0);
	}

	public final void endFilling()
	{
		if (engine.currentFramebuffer == framebuffer0)
			engine.setFramebuffer(null);
	}

	private void iterateSingleStep()
	{
		// image shows framebuffer0's texture and oImage shows framebuffer1's, so the two passes
		// ping-pong between them.
		Image im0 = this.image;
		Image im1 = this.oImage;

		if (count >= target) return;

		ShaderConfig.DEFAULT.apply(engine.currentShader);

		// The sample offset shrinks with each step: with target 3 the steps use 3, 2, then 1
		// pixel.
		int offset = target-count;

		// Horizontal pass into framebuffer1
		engine.setFramebuffer(framebuffer1);
		{
			// Weights 101 + 77 + 77 sum to 255, so additive blending over a black clear keeps the
			// overall brightness of the three taps.
			engine.setAdditive(255);
			engine.clear(Colors.BLACK);
			engine.setTransparency(101);
			engine.drawImage(im0,0,0,0);
			engine.setTransparency(77);
			engine.drawImage(im0,-offset,0,0);
			engine.drawImage(im0,+offset,0,0);
		}

		// Vertical pass back into framebuffer0
		engine.setFramebuffer(framebuffer0);
		{
			engine.clear(Colors.BLACK);
			engine.setTransparency(101);
			engine.drawImage(im1,0,0,0);
			engine.setTransparency(77);
			engine.drawImage(im1,0,-offset,0);
			engine.drawImage(im1,0,+offset,0);
		}

		engine.setTransparency(255);
		engine.setFramebuffer(null);
		
		engine.setAdditive(0);
		
		count++;

		// The passes run under ShaderConfig.DEFAULT, and the user's shader config is applied again
		// afterwards.
		Settings.shaderConfig.apply(engine.currentShader);
	}

	/**
	 * Runs one step per call, or every remaining step at once when instant is set.
	 */
	public final void iterate()
	{
		if (instant)
		{
			if (count < target)
			{
				int t = target;

				for (int a = 0; a < Math.min(t, target-count); a++)
					iterateSingleStep();
			}
		}
		else
			iterateSingleStep();
	}

	/**
	 * Must run before beginFilling, since framebuffer0 is null until then.
	 */
	public final void prepare()
	{
		int w = engine.calculatedWidth, h = engine.calculatedHeight;
		framebuffer0 = FrameBuffer.createForScreen(w, h);
		framebuffer1 = FrameBuffer.createForScreen(w, h);
		Texture t0 = framebuffer0.texture;
		Texture t1 = framebuffer1.texture;
		t0.setFiltering(GLES20.GL_LINEAR, GLES20.GL_LINEAR);
		t1.setFiltering(GLES20.GL_LINEAR, GLES20.GL_LINEAR);
		if (Settings.useLowColorDepth)
		{
			t0.setColorDepth();
			t1.setColorDepth();
		}
		image = framebuffer0.getImage(w, h);
		oImage = framebuffer1.getImage(w, h);
	}

	public final void release()
	{
		engine.releaseFramebuffer(framebuffer0);
		engine.releaseFramebuffer(framebuffer1);
	}
}
