/*
 * Stores a route as a start tile and level plus a sequence of 4-bit directions packed eight per
 * int. Slot n sits in dirs[n >>> 3] at bit offset (n & 7) * 4, and startIndex is the slot of route
 * index 0. getDir and setDir address slots this way. Way(int) reserves slots below its index, and
 * addDir fills them backwards, prepending directions. save writes the packed form that the JSON
 * constructor reads back.
 */
package info.zenromex.theotown.theotownmod.map.objects;

import info.zenromex.theotown.theotownmod.stapel2d.util.IntList;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;
import info.zenromex.theotown.theotownmod.util.json.JsonWriter;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public final class Way {

	public int startX, startY, size;
	int startLevel;
	private int startIndex;
	private int[] dirs;
	
	/**
	 * Reserves slots for prepending, e.g. index 10 allocates 2 ints (16 slots) and allows ten
	 * addDir calls.
	 */
	public Way(int index) {
		this.size = 0;
		this.dirs = new int[(index + 7)/8];
		this.startIndex = index;
	}

	/**
	 * Gives size 2 with only the first slot set; the second slot reads as 0.
	 */
	public Way(int x, int y, int level, int firstDir) {
		startX = x;
		startY = y;
		size = 2;
		startLevel = level;
		dirs = new int[1];
		dirs[0] = firstDir;
		startIndex = 0;
	}
	
	public Way(Way w) {
		size = w.size;
		dirs = Arrays.copyOf(w.dirs, w.dirs.length);
		startX = w.startX;
		startY = w.startY;
		startLevel = w.startLevel;
		startIndex = w.startIndex;
	}

	/**
	 * Expects x and y first, then one direction per entry; e.g. [5, 7, 2, 3] gives start (5, 7),
	 * size 2 and dirs[0] = 2 | 3 << 4 = 50.
	 */
	public Way(IntList list) {
		startX = list.data[0];
		startY = list.data[1];
		size = list.size - 2;
		startLevel = 0;
		startIndex = 0;
		dirs = new int[(size + 7)/8];

		for (int i = 2; i < list.size; i++) {
			dirs[(i - 2) >>> 3] |= list.data[i] << ((i - 2)%8 << 2); 
		}
	}

	public Way(List<Short> list) {
		startX = list.get(0);
		startY = list.get(1);
		size = list.size() - 2;
		startLevel = 0;
		startIndex = 0;
		dirs = new int[(size + 7)/8];

		for (int i = 2; i < list.size(); i++) {
			dirs[(i - 2) >>> 3] |= list.get(i) << ((i - 2)%8 << 2); 
		}
	}

	public Way(JsonReader reader) throws IOException {
		while (reader.hasNext()) {
			switch (reader.nextName()) {
			case "pos":
				int p = reader.nextInt();
				// pos packs x in the upper 16 bits and y in the lower 16, matching save.
				startX = p >>> 16;
				startY = p & 0xffff;
				break;
			case "way":
				reader.beginArray();
				size = reader.nextInt();
				startIndex = reader.nextInt();
				// The third number is the packed array length, and the remaining values fill dirs
				// in order.
				dirs = new int[reader.nextInt()];
				int i = 0;
				while (reader.hasNext()) {
					dirs[i] = reader.nextInt();
					i++;
				}
				reader.endArray();
				break;
			case "lvl":
				startLevel = reader.nextInt();
				break;
			default:
				reader.skipValue();
			}
		}
	}
	
	public void addDir(int dir) {
		startIndex--;
		// OR cannot clear bits, so the slot must still be zero, and startIndex must have been
		// above 0.
		dirs[startIndex>>>3] |= dir << ((startIndex&7)<<2); 
		size++;
	}
	
	public int getDir(int index) {
		return (dirs[(index + startIndex) >>> 3] >>> (((index + startIndex) & 7) << 2) & 15);
	}

	public void save(JsonWriter writer) throws IOException {
		writer.name("pos").value(startX << 16 | startY);
		writer.name("way");
		writer.beginArray();
		writer.value(size);
		writer.value(startIndex);
		writer.value(dirs.length);
		for (int i = 0; i < dirs.length; i++) {
			writer.value(dirs[i]);
		}
		writer.endArray();
		if (startLevel != 0) {
			writer.name("lvl").value(startLevel);
		}
	}

	public void setDir(int number, int dir) {
		int index = (number + startIndex) >>> 3, d = ((number + startIndex) & 7) << 2;
		// Clears the four bits before writing, so any earlier direction is replaced.
		dirs[index] = dirs[index] & ~(15 << d) | dir << d;	
	}
	
	public void setStart(int x, int y, int groundLevel) {
		startX = x;
		startY = y;
		startLevel = groundLevel;	
	}
}
