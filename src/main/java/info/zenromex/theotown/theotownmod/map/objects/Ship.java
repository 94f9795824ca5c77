/*
 * Holds one ship's draft, tile position, heading, progress along that heading and a data word. A
 * ship is built either directly or from a JSON object read by the second constructor. setTarget
 * first advances the tile one step in the old heading, then switches to the new heading and resets
 * progress.
 */
package info.zenromex.theotown.theotownmod.map.objects;

import info.zenromex.theotown.theotownmod.draft.ShipDraft;
import info.zenromex.theotown.theotownmod.map.Direction;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;

import java.io.IOException;

public final class Ship {

	public boolean invalid;

	public ShipDraft draft;

	public int x, y, controller, frame, dir;
	public float p;
	public long data;

	public Ship(ShipDraft draft, int x, int y, int controller, int frame) {
		this.draft = draft;
		this.x = x;
		this.y = y;
		this.controller = controller;
		this.frame = frame;
	}

	public Ship(JsonReader reader) throws IOException {
		while (reader.hasNext()) {
			switch (reader.nextName()) {
			case "id":
				this.draft = (ShipDraft) Drafts.ALL.get(reader.nextString());
				break;
			case "x":
				this.x = reader.nextInt();
				break;
			case "y":
				this.y = reader.nextInt();
				break;
			case "frame":
				this.frame = reader.nextInt();
				break;
			case "dir":
				this.dir = reader.nextInt();
				break;
			case "p":
				// Progress is saved as an integer percent, so 50 reads back as 0.5.
				this.p = (float) reader.nextInt() / 100F;
				break;
			case "data":
				this.data = reader.nextLong();
				break;
			default:
				reader.skipValue();
			}
		}
		// Wraps frame into one quarter of the frames array, e.g. 8 frames allow 0..1, so frame 5
		// becomes 1. A missing "id" leaves draft null and fails here.
		this.frame %= draft.frames.length/4;
	}

	public final void setTarget(int dir) {
		// Moves one tile in the current heading before replacing it, so progress along the old
		// heading is finished off as a whole step.
		x += Direction.differenceX(this.dir);
		y += Direction.differenceY(this.dir);
		this.dir = dir;
		p = 0;
	}
}
