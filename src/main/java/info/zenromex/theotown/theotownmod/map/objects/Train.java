/*
 * Represents one train with a tile position, heading, speed and progress, optionally following a
 * Way at position wayIndex. The JSON constructor accepts both a plain "way" array and a packed
 * "wy" object, then clamps wayIndex into the way's range. getCurrentDir takes the heading from the
 * way while one is set and otherwise uses dir. pause drops the way so that dir takes over.
 */
package info.zenromex.theotown.theotownmod.map.objects;

import info.zenromex.theotown.theotownmod.draft.TrainDraft;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.stapel2d.util.IntList;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;

import java.io.IOException;

public final class Train {

	public TrainDraft draft;

	public int x, y, dir, wayIndex, groundLevel, controllerId;
	public float speed, p;
	public Way way;
	/**
	 * Holds at most eight recent directions; extra saved entries are read and dropped.
	 */
	public int[] lastDirs = new int[8];
	public long data;
	
	public boolean valid = true;

	private Train() {

	}

	public Train(TrainDraft draft, int x, int y) {
		this();
		this.draft = draft;
		this.x = x;
		this.y = y;
		data = 0;
		way = null;
		controllerId = 0;
	}

	public Train(JsonReader reader) throws IOException {
		this();

		while (reader.hasNext()) {
			switch (reader.nextName()) {
			case "id":
				String id = reader.nextString();
				draft = (TrainDraft) Drafts.ALL.get(id);
				break;
			case "x":
				x = reader.nextInt();
				break;
			case "y":
				y = reader.nextInt();
				break;
			case "way":
				// The plain form lists x, y and then one direction per entry, which the
				// Way(IntList) constructor unpacks.
				reader.beginArray();
				IntList list = new IntList();
				while (reader.hasNext())
					list.add(reader.nextInt());
				reader.endArray();
				// An empty array leaves way unchanged rather than creating an empty route.
				if (list.size > 0)
					way = new Way(list);
				break;
			case "wy":
				reader.beginObject();
				way = new Way(reader);
				reader.endObject();
				break;
			case "dir":
				dir = reader.nextInt();
				break;
			case "p":
				// Progress and speed are saved as integer percents, e.g. 25 reads as 0.25.
				p = (float) reader.nextInt() / 100F;
				break;
			case "way index":
				wayIndex = reader.nextInt();
				break;
			case "data":
				data = reader.nextLong();
				break;
			case "controller id":
				controllerId = reader.nextInt();
				break;
			case "ground level":
				groundLevel = reader.nextInt();
				break;
			case "last dir":
				reader.beginArray();
				int pos = 0;
				while (reader.hasNext()) {
					if (pos < lastDirs.length)
						lastDirs[pos] = reader.nextInt();
					else
						reader.nextInt();
					pos++;
				}
				reader.endArray();
				break;
			case "speed":
				speed = (float) reader.nextInt() / 100F;
				break;
			default:
				reader.skipValue();
				break;
			}
		}

		if (way != null)
			wayIndex = Math.max(Math.min(wayIndex, way.size - 1), 0);
	}

	public final int getCurrentDir() {
		return way != null ? way.getDir(wayIndex) : dir;
	}
	
	public final void pause(int dir) {
		this.way = null;
		this.dir = dir;
	}
}
