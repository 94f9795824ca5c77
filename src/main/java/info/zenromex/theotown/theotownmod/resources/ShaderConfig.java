/*
 * Named color-saturation presets for the drawing shader, each with a string resource id for its
 * label. apply() binds the shader's program and sets its "saturation" uniform to the preset's
 * value, for example 0.5 for GRAY and 2 for OLD. Settings stores the chosen preset by constant
 * name.
 */
package info.zenromex.theotown.theotownmod.resources;

import android.opengl.GLES20;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Shader;

public enum ShaderConfig
{
	DEFAULT(R.string.shader_default)
	{
		@Override
		public void apply(Shader shader)
		{
			set(shader, 1f);
		}
	},
	GRAY(R.string.shader_gray)
	{
		@Override
		public void apply(Shader shader)
		{
			set(shader, 0.5f);
		}
	},
	COLORFUL(R.string.shader_colorful)
	{
		@Override
		public void apply(Shader shader)
		{
			set(shader, 1.3f);
		}
	},
	OLD(R.string.shader_old)
	{
		@Override
		public void apply(Shader shader)
		{
			set(shader, 2f);
		}
	};

	/**
	 * String resource id for the preset's label.
	 */
	public int id;

	private ShaderConfig(int id)
	{
		this.id = id;
	}

	public abstract void apply(Shader shader);

	/**
	 * GL calls need a current GL context on the calling thread, and glUseProgram leaves this
	 * program bound after the call returns.
	 */
	protected static void set(Shader shader, float saturation)
	{
		GLES20.glUseProgram(shader.program);
		GLES20.glUniform1f(GLES20.glGetUniformLocation(shader.program, "saturation"), saturation);
	}

	private static ShaderConfig[] cachedValues;

	/**
	 * values() returns a new array on every call; this one is created once and shared, so callers
	 * must not modify it.
	 */
	public static ShaderConfig[] cachedValues()
	{
		if (cachedValues == null)
			cachedValues = values();
		return cachedValues;
	}
}
