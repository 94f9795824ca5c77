/*
 * Reads and writes a city's general section: size, name, seed, author, game mode, view shift and
 * scale, rank, id, last simulation timestamp, xp, a nested info object and rotation. loadRaw
 * starts from the values in the inherited info and overrides them with whatever names appear in
 * the object body. It then builds a new City from them with the stored translator; the city passed
 * in is not used. saveRaw writes these names except author and ends with rotation. saveTag wraps
 * that output in braces, while loadTag only skips a braced object.
 */
package info.zenromex.theotown.theotownmod.maploader;

import info.zenromex.theotown.theotownmod.draft.RankDraft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.CityInfo;
import info.zenromex.theotown.theotownmod.map.GameMode;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Translator;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;
import info.zenromex.theotown.theotownmod.util.json.JsonWriter;

import java.io.IOException;

public final class CityLoader extends ComponentLoader
{
	private Translator translator;
	
	public CityLoader(Translator translator)
	{
		this.translator = translator;
	}

	@Override
	public final String getTag()
	{
		return "general";
	}
	
	@Override
	public final City loadNoSource(City city)
	{
		return city;
	}
	
	@Override
	public final City loadRaw(JsonReader reader, City city) throws IOException
	{
		// Defaults come from info, so setInfo must have been called before loading. Names missing
		// from the data keep these values, and the other fields start unshifted, unscaled,
		// unrotated and at the first rank.
		int width = info.width;
		int height = info.height;
		
		String cityName = info.name;
		String author = info.author;
		String seed = info.seed;
		GameMode gameMode = GameMode.MIDDLE;
		float shiftX = 0;
		float shiftY = 0;
		float scaleX = 1;
		float scaleY = 1;
		int rotation = 0;
		RankDraft rank = Drafts.RANKS.get(0);
		String id = null;
		long lastSimulationTimestamp = 0;
		int xp = 0;
		CityInfo cityInfo = new CityInfo();
		
		// readFull stops the loop once rotation is read, or after the game mode for saves below
		// version 144, so any names after that point are left unread in the reader.
		boolean readFull = false;
		while (reader.hasNext() && !readFull)
		{
			switch (reader.nextName())
			{
			case "width":
				width = reader.nextInt();
				break;
			case "height":
				height = reader.nextInt();
				break;
			case "name":
				cityName = reader.nextString();
				break;
			case "seed":
				// 12 is the null token
				if (reader.peek() == 12)
				{
					seed = null;
					reader.nextNull();
				}
				else seed = reader.nextString();
				break;
			case "author":
				// Unlike seed, a null author keeps the default from info rather than clearing it.
				if (reader.peek() == 12)
					reader.nextNull();
				else
					author = reader.nextString();
				break;
			case "gamemode":
				// valueOf throws IllegalArgumentException for a name that is not a GameMode
				// constant.
				gameMode = GameMode.valueOf(reader.nextString());
				// older saves end the general data after the game mode
				if (info.version < 144)
					readFull = true;
				break;
			case "shift x":
				shiftX = reader.nextFloat();
				break;
			case "shift y":
				shiftY = reader.nextFloat();
				break;
			case "scale x":
				scaleX = reader.nextFloat();
				break;
			case "scale y":
				scaleY = reader.nextFloat();
				break;
			case "rank":
			{
				String rid = reader.nextString();
				// An unknown id, or an id whose draft is not a RankDraft, leaves the rank at the
				// first entry of Drafts.RANKS.
				if (Drafts.ALL.containsKey(rid) && Drafts.ALL.get(rid) instanceof RankDraft)
					rank = (RankDraft) Drafts.ALL.get(rid);
				break;
			}
			case "rotation":
				rotation = reader.nextInt();
				readFull = true;
				break;
			case "id":
				if (reader.peek() == 12)
				{
					id = null;
					reader.nextNull();
				}
				else
					id = reader.nextString();
				break;
			case "last simulation timestamp":
				lastSimulationTimestamp = reader.nextLong();
				break;
			case "xp":
				xp = reader.nextInt();
				break;
			case "info":
				reader.beginObject();
				cityInfo.load(reader);
				reader.endObject();
				break;
			default:
				// Unrecognised names have their value skipped so the reader stays positioned on
				// the next name.
				reader.skipValue();
				break;
			}
		}

		City newCity = new City(width, height, gameMode, translator);
		newCity.name = cityName;
		newCity.author = author;
		newCity.seed = seed;
		newCity.rank = rank;
		newCity.id = id;
		newCity.lastSimulationTimestamp = lastSimulationTimestamp;
		newCity.xp = xp;
		newCity.cityInfo = cityInfo;
		
		// Shift and scale are applied as absolute values on the new city's iso, and rotation goes
		// through setRotation rather than a direct field write.
		newCity.iso.setAbsShift(shiftX, shiftY);
		newCity.iso.setAbsScale(scaleX, scaleY);
		newCity.setRotation(rotation);
		
		return newCity;
	}
	
	@Override
	public final City loadTag(JsonReader reader, City city) throws IOException
	{
		// The braced form is consumed entirely and ignored; the city is returned unchanged.
		reader.beginObject();
		while (reader.hasNext())
			reader.skipValue();
		reader.endObject();
		return city;
	}
	
	@Override
	public final void saveRaw(JsonWriter writer, City city) throws IOException
	{
		writer.name("width").value(city.width);
		writer.name("height").value(city.height);
		writer.name("name").value(city.name);
		writer.name("seed").value(city.seed);
		writer.name("gamemode").value(city.mode.name());
		
		writer.name("shift x").value(city.iso.absShiftX);
		writer.name("shift y").value(city.iso.absShiftY);
		writer.name("scale x").value(city.iso.absScaleX);
		writer.name("scale y").value(city.iso.absScaleY);
		writer.name("rank").value(city.rank.id);
		writer.name("id").value(city.id);
		writer.name("last simulation timestamp").value(city.lastSimulationTimestamp);
		writer.name("xp").value(city.xp);
		writer.name("info");
		writer.beginObject();
		city.cityInfo.save(writer);
		writer.endObject();
		
		// Rotation is written last because loadRaw stops reading as soon as it sees rotation, so
		// anything written after it would not be loaded.
		writer.name("rotation").value(city.rotation);
	}

	@Override
	public final void saveTag(JsonWriter writer, City city) throws IOException
	{
		writer.beginObject();
		saveRaw(writer, city);
		writer.endObject();
	}
}
