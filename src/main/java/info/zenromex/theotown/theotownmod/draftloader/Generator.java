/*
 * Builds JSON draft text for composite buildings whose images are stacked from a base layer, one
 * layer per floor and a top layer. generateCompBuildings produces a grid of such buildings. Each
 * public method calls it with fixed parameters, adjusts fields and prints the collected objects as
 * a JSON array indented by 4. On a JSONException a public method prints the stack trace and
 * returns null.
 */
package info.zenromex.theotown.theotownmod.draftloader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Generator 
{
	/**
	 * Appends one animation frame that references image id at x 0 and vertical offset y; callers
	 * pass 0 for the base and negative offsets for higher layers.
	 */
	private static void addAnimationToDraft(JSONArray animation, String id, int y) throws JSONException
	{
		JSONObject plain0frame = new JSONObject();
		
		plain0frame.put("id", id);
		plain0frame.put("x", 0);
		plain0frame.put("y", y);
		
		animation.put(plain0frame);
	}
	
	public static String generateBuildingContent()
	{
		String result = null;
		try
		{
			JSONArray root = new JSONArray();
					
			// One 5x5 building with 4 floors. Its frame height is 4*9 + (5<<4) + 38 = 154, and the
			// generated id "$police02variant4" is replaced on the next line.
			List<JSONObject> compBuildings = generateCompBuildings("$police02", 5, 5, "swat", 0, 38, 9, 4, 1, 0, true, 0, 1, 0);
			compBuildings.get(0).put("id", "$police02");
			
			compBuildings.get(0).put("influence police", 40);
			compBuildings.get(0).put("price", 20000);
			compBuildings.get(0).put("monthly price", 700);
			compBuildings.get(0).put("build height", 12);
			
			// Rank requirement
			JSONObject famePart = new JSONObject();
			JSONArray requirements = new JSONArray();
			
			// The requirement holds a single RANK entry, nested as
			// requirement.requirements[0].data.id.
			JSONObject requirement = new JSONObject();
			requirement.put("type", "RANK");
			JSONObject requirementData = new JSONObject();
			requirementData.put("id", "$rnk_city_medium");
			requirement.put("data", requirementData);
			// Put it together
			requirements.put(requirement);
			famePart.put("requirements", requirements);
			// Add requirement part to building
			compBuildings.get(0).put("requirement", famePart);
			
			root.put(compBuildings.get(0));
			result = root.toString(4);
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return result;
	}
	
	public static String generateCommercialContent()
	{
		String result = null;
		try
		{
			JSONArray root = new JSONArray();
			
			List<JSONObject> compBuildings = generateCompBuildings("$gencom00", 4, 4, "commercial", 3, 52, 5, 0, 13, 3, true, 0, 1, 0);
			// The second set has no plain layers, only colour layers that alternate between
			// variation 0 and 1, and it adds 16 to every frame height.
			compBuildings.addAll(generateCompBuildings("$gencom01", 2, 2, "commercial", 1, 11, 9, 0, 4, 2, false, 2, 1, 16));
			
			for (int i = 0; i < compBuildings.size(); i++)
				root.put(compBuildings.get(i));
			
			result = root.toString(4);
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Fills a rows x columns grid in which row i has minFloors + floorIncrement*i floors, shared
	 * by all its columns. Layers go in the order base, each floor, top. A plain layer is added
	 * when hasAnimation is true and a colour layer when numOfVariations is above zero; with both
	 * off the animation array stays empty. Frame height is floors*floorHeight + width*16 +
	 * baseOffset + heightOffset.
	 */
	private static List<JSONObject> generateCompBuildings(String prefix, int width, int height, 
			String type, int level, int baseOffset, int floorHeight, int minFloors, 
			int rows, int floorIncrement, boolean hasAnimation, int numOfVariations, int columns, int heightOffset) throws JSONException
	{
		String plain1 = prefix + "baseplain00";
		String plainG1 = prefix + "basecolor0";
		String plain2 = prefix + "compplain00";
		String plainG2 = prefix + "compcolor0";
		String plain3 = prefix + "topplain00";
		String plainG3 = prefix + "topcolor0";
		// Shared by every building of one call, so colour variants cycle across the whole grid
		// rather than restarting per row.
		int variation = 0;
		
		List<JSONObject> buildings = new ArrayList<JSONObject>();
		
		for (int i = 0; i < rows; i++)
		{
			for (int j = 0; j < columns; j++)
			{
				int floors = minFloors + (floorIncrement * i);
				
				JSONObject building = new JSONObject();
				// Ids differ only while floors*columns+j differs. With 2 columns and 1 floor the
				// ids end in variant2 and variant3.
				building.put("id", prefix + "variant" + (floors * columns + j));
				building.put("type", type);
				building.put("width", width);
				building.put("height", height);
				building.put("level", level);
				
				JSONArray frames = new JSONArray();
				JSONObject frame = new JSONObject();
				frame.put("x", 0);
				frame.put("y", 0);
				frame.put("w", 0);
				frame.put("h", (floors * floorHeight + (width << 4) + baseOffset + heightOffset));
				frames.put(frame);
				building.put("frames", frames);
				
				JSONArray anim = new JSONArray();
				
				if (hasAnimation)
					addAnimationToDraft(anim, plain1, 0);
				
				if (numOfVariations > 0)
					addAnimationToDraft(anim, plainG1 + variation, 0);
				
				int y = 0;
				// Floor layers start directly above the base. With baseOffset 38 and floorHeight
				// 9, four floors sit at -38, -47, -56 and -65 and the top at -74. With zero floors
				// only base and top are drawn.
				y -= baseOffset;
				for (int k = 1; k <= floors; k++)
				{
					if (hasAnimation)
						addAnimationToDraft(anim, plain2, y);
					if (numOfVariations > 0)
						addAnimationToDraft(anim, plainG2 + variation, y);
					y -= floorHeight;
				}
				
				if (hasAnimation)
					addAnimationToDraft(anim, plain3, y);
				if (numOfVariations > 0)
					addAnimationToDraft(anim, plainG3 + variation, y);
				
				building.put("animation", anim);
				
				// With 4 variations, consecutive buildings get colour variants 0, 1, 2, 3, 0, and
				// so on.
				if (numOfVariations > 0)
					variation = (variation + 1) % numOfVariations;
				
				buildings.add(building);
			} 
		}
		return buildings;
	}
	
	public static String generateResidentialContent()
	{
		String result = null;
		try
		{
			JSONArray root = new JSONArray();
			
			List<JSONObject> compBuildings = generateCompBuildings("$genres00", 3, 3, "residential", 2, 22, 6, 0, 13, 3, true, 6, 1, 0);
			compBuildings.addAll(generateCompBuildings("$genres01", 2, 2, "residential", 1, 6, 18, 1, 4, 1, false, 4, 2, 0));
			compBuildings.addAll(generateCompBuildings("$genres02", 2, 2, "residential", 2, 8, 12, 0, 4, 1, true, 0, 1, 16));
			
			for (int i = 0; i < compBuildings.size(); i++)
				root.put(compBuildings.get(i));
			
			result = root.toString(4);
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return result;
	}
}
