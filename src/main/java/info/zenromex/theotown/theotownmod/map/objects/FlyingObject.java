/*
 * Holds one flying object's tile position, heading, height and step progress, and writes or reads
 * them as named JSON values. Both public constructors run the private one first, which fills the
 * shared vapor draft from the draft registry if it is still unset. flyTo moves the object forward
 * one tile at a time. save writes every instance field, and load reads them back, with p and speed
 * stored as whole hundredths.
 */
package info.zenromex.theotown.theotownmod.map.objects;

import info.zenromex.theotown.theotownmod.draft.FlyingObjectDraft;
import info.zenromex.theotown.theotownmod.draft.SmokeDraft;
import info.zenromex.theotown.theotownmod.map.Direction;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.util.Saveable;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;
import info.zenromex.theotown.theotownmod.util.json.JsonWriter;

import java.io.IOException;

public final class FlyingObject implements Saveable {
	/**
	 * This is shared by all instances and set lazily by the private constructor. If the registry
	 * returns null, it stays null and the next construction tries the lookup again.
	 */
	private static SmokeDraft vapor;

	public FlyingObjectDraft draft;
	public int x, y, dir, visibleDir;
	public int height, nextHeight;
	/**
	 * This is progress along the current step. flyTo commits the step only when the value is above
	 * 0.5.
	 */
	public float p;
	public long data, data2;
	public float speed;
	public int controllerId;

	private FlyingObject() {
		if(vapor == null)
			vapor = (SmokeDraft) Drafts.ALL.get("$watervapor00");
	}
	
	public FlyingObject(FlyingObjectDraft draft, int x, int y, int dir, int height, int controllerId) {
		this();
		this.draft = draft;
		this.x = x;
		this.y = y;
		this.dir = visibleDir = dir;
		this.height = nextHeight = height;
		this.controllerId = controllerId;
	}
	
	public FlyingObject(JsonReader reader) throws IOException {
		this();
		load(reader);
	}

	/**
	 * Starts a new step. If more than half of the previous step was done, the object counts as
	 * having reached the next tile: x and y move by the old heading and the pending height becomes
	 * current. Otherwise position and height stay as they are, and the nextHeight argument is
	 * dropped. In both cases progress restarts at 0. For example, with p = 0.4 only dir,
	 * visibleDir and p change.
	 */
	public final void flyTo(int dir, int visibleDir, int nextHeight) {
		if(p > .5f) {
			height = this.nextHeight;
			this.nextHeight = nextHeight;
			// This uses the heading held before this call, so it has to run before this.dir is
			// overwritten.
			x += Direction.differenceX(this.dir);
			y += Direction.differenceY(this.dir);
		}
		this.dir = dir;
		this.visibleDir = visibleDir;
		p = 0;
	}

	@Override
	public final void load(JsonReader reader) throws IOException {
		while(reader.hasNext())
			switch(reader.nextName()) {
			case "id":
				String id = reader.nextString();
				draft = (FlyingObjectDraft) Drafts.ALL.get(id);
				break;
			case "x":
				x = reader.nextInt();
				break;
			case "y":
				y = reader.nextInt();
				break;
			case "dir":
				dir = reader.nextInt();
				break;
			case "visible dir":
				visibleDir = reader.nextInt();
				break;
			case "height":
				height = reader.nextInt();
				break;
			case "next height":
				nextHeight = reader.nextInt();
				break;
			case "p":
				// The value is stored as hundredths, so a saved 75 becomes 0.75.
				p = reader.nextInt() / 100f;
				break;
			case "speed":
				speed = reader.nextInt() / 100f;
				break;
			case "data":
				data = reader.nextLong();
				break;
			case "data2":
				data2 = reader.nextLong();
				break;
			case "controller":
				controllerId = reader.nextInt();
				break;
			default:
				reader.skipValue();
			}
	}

	@Override
	public final void save(JsonWriter writer) throws IOException {
		writer.name("id").value(draft.id);
		writer.name("x").value(x);
		writer.name("y").value(y);
		writer.name("dir").value(dir);
		writer.name("visible dir").value(visibleDir);
		writer.name("height").value(height);
		writer.name("next height").value(nextHeight);
		// The cast truncates toward zero, so p = 0.756 is saved as 75 and reloads as 0.75.
		writer.name("p").value((int) (p * 100));
		writer.name("speed").value((int) (speed * 100));
		writer.name("data").value(data);
		writer.name("data2").value(data2);
		writer.name("controller").value(controllerId);
	}
}
