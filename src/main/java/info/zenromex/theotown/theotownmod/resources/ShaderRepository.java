/*
 * Singleton registry that maps an index to a pair of packed text resource ids for vertex and
 * fragment shader source. Shaders get indices in the order they are registered. loadShader() looks
 * up an index, reads both sources through PackedUtils and compiles them into a drawing Shader.
 */
package info.zenromex.theotown.theotownmod.resources;

import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stapel2DGameContext;
import info.zenromex.theotown.theotownmod.util.PackedUtils;

import java.util.ArrayList;
import java.util.List;

public final class ShaderRepository
{
	private static ShaderRepository instance;
	private List<Shader> shaders = new ArrayList<>();

	private ShaderRepository() {}

	public static ShaderRepository getInstance()
	{
		if (instance == null)
			instance = new ShaderRepository();
		return instance;
	}

	/**
	 * The id goes through getShader's clamping, so an unknown id loads shader 0; this needs a
	 * valid game context for resources.
	 */
	public static info.zenromex.theotown.theotownmod.stapel2d.drawing.Shader loadShader(int id, Stapel2DGameContext context)
	{
		int vertID = ShaderRepository.getInstance().getShader(id).vertex;
		int fragID = ShaderRepository.getInstance().getShader(id).fragment;
		String vert = PackedUtils.readPackedTextFile(vertID, context.context.getResources());
		String frag = PackedUtils.readPackedTextFile(fragID, context.context.getResources());
		return new info.zenromex.theotown.theotownmod.stapel2d.drawing.Shader(vert, frag);
	}

	public final int countShaders()
	{
		return shaders.size();
	}

	/**
	 * Out-of-range indices fall back to 0: with three shaders registered, asking for 5 returns the
	 * first one. With none registered, shaders.get(0) throws IndexOutOfBoundsException.
	 */
	public final Shader getShader(int i)
	{
		if (i < 0 || i >= shaders.size())
		{
			i = 0;
		}
		return shaders.get(i);
	}

	/**
	 * The new shader's index is the list size before adding, so call order fixes the indices
	 * countShaders() and getShader() use.
	 */
	public final void registerShader(int name, int vertexShader, int pixelShader)
	{
		Shader shader = new Shader();
		shader.name = name;
		shader.vertex = vertexShader;
		shader.fragment = pixelShader;
		shaders.add(shader);
	}

	/**
	 * Holds resource ids, not compiled code; name is exposed for display while the two source ids
	 * stay package-private.
	 */
	public final class Shader
	{
		int vertex;
		int fragment;
		public int name;
	}
}
