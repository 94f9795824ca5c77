/*
 * Loads and saves each tile's ground and zone under the "ground" tag; this section is required, so
 * a missing one throws. Loading accepts either a bare array of tiles that uses only the default
 * ground type, or an object holding a list of ground type ids and the tile array. In both forms
 * tiles are read row by row, each as a ground object optionally followed by a zone number, while
 * zoneCounter is rebuilt from zero. After loading, every tile's water border is adjusted. Saving
 * writes the full ground draft list first, which also assigns each draft the index that the tiles
 * store.
 */
package info.zenromex.theotown.theotownmod.maploader;

import info.zenromex.theotown.theotownmod.draft.GroundDraft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.Zone;
import info.zenromex.theotown.theotownmod.map.modifier.CityModifier;
import info.zenromex.theotown.theotownmod.map.objects.Ground;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;
import info.zenromex.theotown.theotownmod.util.json.JsonToken;
import info.zenromex.theotown.theotownmod.util.json.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class GroundLoader extends ComponentLoader
{
	
	public GroundLoader()
	{
		super();
	}

	@Override
	public final String getTag()
	{
		return "ground";
	}
	
	@Override
	public final City loadNoSource(City city)
	{
		throw new IllegalStateException("Ground must be provided");
	}
	
	@Override
	public final City loadTag(JsonReader reader, City city) throws IOException
	{
		int[] zoneCounter = city.zoneCounter;
		Arrays.fill(zoneCounter, 0);
		
		// groundArray holds the ground types in stored order and is passed to each Ground as it is
		// read.
		List<GroundDraft> groundArray = new ArrayList<>();
		GroundDraft defaultGround = (GroundDraft) Drafts.ALL.get("$ground00");
		
		// 1 is the begin-array token: old format without a type list
		if (reader.peek() == 1)
		{
			// The old format has no type list, so the default ground is the only entry.
			groundArray.add(defaultGround);
			
			reader.beginArray();
			
			for (int y = 0; y < city.height; y++)
				for (int x = 0; x < city.width; x++)
				{
					Tile tile = city.getTile(x, y);
					reader.beginObject();
					tile.ground = new Ground(reader, groundArray);
					reader.endObject();
					
					// A number after the ground object is the zone; anything else means no zone.
					// Each tile's zone is then counted in zoneCounter.
					if (JsonToken.isNumber(reader.peek()))
						tile.zone = Zone.fromInt(reader.nextInt());
					else
						tile.zone = Zone.NONE;
						
					zoneCounter[tile.zone.ordinal()]++;
				}
			
			reader.endArray();
		}
		else
		{
			reader.beginObject();
			
			while (reader.hasNext())
			{
				String tag = reader.nextName();
				switch (tag)
				{
				case "ground type arr":
					reader.beginArray();
					
					while (reader.hasNext())
					{
						String typeId = reader.nextString();
						GroundDraft draft = (GroundDraft) Drafts.ALL.get(typeId);
						// Unknown type ids map to the default ground so that later entries keep
						// their positions in the list.
						if (draft != null)
							groundArray.add(draft);
						else groundArray.add(defaultGround);
					}
					
					reader.endArray();
					break;
				
				// The type list must come before this array in the data, because the tiles read
				// here are given groundArray as it stands; saveTag writes the two in that order.
				case "ground arr":
					reader.beginArray();
					
					for (int y = 0; y < city.height; y++)
						for (int x = 0; x < city.width; x++)
						{
							Tile tile = city.getTile(x, y);
							reader.beginObject();
							tile.ground = new Ground(reader, groundArray);
							reader.endObject();
							
							if (JsonToken.isNumber(reader.peek()))
								tile.zone = Zone.fromInt(reader.nextInt());
							else
								tile.zone = Zone.NONE;
								
							zoneCounter[tile.zone.ordinal()]++;
						}
					
					reader.endArray();
					break;
				
				default:
					reader.skipValue();
					break;
				}
			}
			
			reader.endObject();
		}
		
		// The water-border pass runs only after all tiles are set, so each call sees every tile's
		// loaded ground.
		CityModifier citymodifier = new CityModifier(city);
		for (int y = 0; y < city.height; y++)
			for (int x = 0; x < city.width; x++)
				citymodifier.adjustGroundWaterBorder(x, y);
		
		return city;
	}

	@Override
	public final void saveTag(JsonWriter writer, City city) throws IOException
	{
		writer.beginObject();
		writer.name("ground type arr");
		writer.beginArray();
		
		for (int i = 0; i < Drafts.GROUNDS.size(); i++)
		{
			GroundDraft d = Drafts.GROUNDS.get(i);
			writer.value(d.id);
			// Each draft's index is set to its position in the written list, which is what the
			// tile entries below refer to.
			d.index = i;
		}
		
		writer.endArray();
		writer.name("ground arr");
		writer.beginArray();
		
		for (int i = 0; i < city.height; i++)
			for (int j = 0; j < city.width; j++)
			{
				Tile tile = city.getTile(j, i);
				writer.beginObject();
				Ground ground = tile.ground;
				
				// Index 0, the first draft in the list, is left out of the tile object.
				if (ground.draft.index > 0)
					writer.name("j").value(ground.draft.index);
				
				if (ground.frame != 0)
					writer.name("f").value(ground.frame);
				
				if (ground.isBorder())
					writer.name("bf").value(ground.borderFrame);
				
				// saving the border set
				if (ground.isBorder())
					writer.name("ib").value(true);
				
				if (ground.height != 0)
					writer.name("hxy").value(0x0000ff & ground.heightDY | (0x00ff00 & (ground.heightDX << 8)) | (ground.height << 16));
					
				if (tile.zone != Zone.NONE)
				{
					// saving the zone type
					writer.name("zone").value(tile.zone.index);
				}
				writer.endObject();
				
				// The zone index is also written after the object, matching the number the loader
				// reads after each ground object.
				writer.value(tile.zone.index);
			}
			
		writer.endArray();
		writer.endObject();
	}
}
