/*
 * Stores one rail tile's draft, position, frame, pile flag and connection direction, and writes or
 * reads them as named JSON values. The JSON constructor repeats the connection overlay lookup when
 * class initialization left the field null, then hands off to load.
 */
package info.zenromex.theotown.theotownmod.map.objects;

import info.zenromex.theotown.theotownmod.draft.AnimationDraft;
import info.zenromex.theotown.theotownmod.draft.RailDraft;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.util.Saveable;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;
import info.zenromex.theotown.theotownmod.util.json.JsonWriter;

import java.io.IOException;

public final class Rail implements Saveable {
	/**
	 * This is set when the class initializes. The JSON constructor repeats the lookup while it is
	 * still null.
	 */
	public static AnimationDraft connectionOverlayDraft = (AnimationDraft) Drafts.ALL
			.get("$anim_connection_overlay00");

	public RailDraft draft;
	public int y, x, frame, connectionDir;
	public boolean pile;

	public Rail(RailDraft draft, int x, int y) {
		this.draft = draft;
		this.x = x;
		this.y = y;
	}

	public Rail(JsonReader reader) throws IOException {
		if (connectionOverlayDraft == null)
			connectionOverlayDraft = (AnimationDraft) Drafts.ALL
					.get("$anim_connection_overlay00");
		load(reader);
	}

	@Override
	public final void load(JsonReader reader) throws IOException {
		while (reader.hasNext())
			switch (reader.nextName()) {
			case "id":
				draft = (RailDraft) Drafts.ALL.get(reader.nextString());
				break;
			case "x":
				x = reader.nextInt();
				break;
			case "y":
				y = reader.nextInt();
				break;
			case "f":
				frame = reader.nextInt();
				break;
			case "p":
				pile = reader.nextBoolean();
				break;
			case "connection dir":
				connectionDir = reader.nextInt();
				break;
			default:
				reader.skipValue();
			}
	}

	@Override
	public final void save(JsonWriter writer) throws IOException {
		// draft must be set, because its id is written first.
		writer.name("id").value(draft.id);
		writer.name("x").value(x);
		writer.name("y").value(y);
		writer.name("f").value(frame);
		writer.name("p").value(pile);
		// A zero connection is not written. Since load leaves connectionDir at 0 when the key is
		// absent, a save and load round trip still keeps the value.
		if (connectionDir != 0)
			writer.name("connection dir").value(connectionDir);
	}
}
