/*
 * Represents one terrain tile: its ground draft, animation and border frames, a height with
 * per-axis height deltas, and a flag word. It is built either directly or from a JSON object,
 * which can name the draft by list index, by signed land/water index or by id. The frame is then
 * clamped to that draft. draw takes one of three paths (water, plain land or border), and drawEdge
 * paints the tile's side pieces for the requested outgoing directions.
 */
package info.zenromex.theotown.theotownmod.map.objects;

import info.zenromex.theotown.theotownmod.draft.GroundDraft;
import info.zenromex.theotown.theotownmod.map.Direction;
import info.zenromex.theotown.theotownmod.map.Drawer;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;

import java.io.IOException;
import java.util.List;

public final class Ground {

	public GroundDraft draft;
	public byte frame, borderFrame;
	public short height;
	public byte heightDX, heightDY;
	/**
	 * Value 1 marks a border and value 2 marks water. Both constructors set the water bit from the
	 * draft.
	 */
	public int flags;
	/**
	 * This is the time, cut to a short, of the last random water frame change. 0 means no change
	 * yet, and draw uses that to stagger the first change.
	 */
	private short lastChange;
	
	/**
	 * Because this is static, it switches water drawing for every tile at once. When true, water
	 * is drawn black with a height-based transparency instead of being lightened.
	 */
	public static boolean backed;

	public Ground(GroundDraft draft, int frame) {
		this.draft = draft;
		this.frame = (byte) frame;
		this.flags = 0;
		if (draft.isWater)
			this.flags |= 2;
	}

	/**
	 * Starts from the first draft in drafts, so the list must not be empty. Later keys override
	 * earlier ones in the order they appear.
	 */
	public Ground(JsonReader reader, List<GroundDraft> drafts)
			throws IOException {
		draft = drafts.get(0);
		frame = 0;
		borderFrame = 0;
		flags = 0;
		height = 0;
		heightDX = 0;
		heightDY = 0;

		while (reader.hasNext()) {
			switch (reader.nextName()) {
			case "j":
				draft = drafts.get(reader.nextInt());
				break;
			// Negative values select water tiles, where -1 is the first. Non-negative values
			// select land tiles. An index past the end of its list leaves the draft unchanged; for
			// example, -3 picks WATER_TILES entry 2 only if that list has at least three entries.
			case "i":
				int index = reader.nextInt();
				if (index < 0) {
					if (Drafts.WATER_TILES.size() > -index - 1)
						draft = Drafts.WATER_TILES
								.get(Math.min(-index - 1,
										Drafts.WATER_TILES.size() - 1));
				} else {
					if (Drafts.LAND_TILES.size() > index)
						draft = Drafts.LAND_TILES.get(Math.min(index,
								Drafts.LAND_TILES.size() - 1));
				}
				break;
			case "id":
				draft = (GroundDraft) Drafts.ALL.get(reader.nextString());
				break;
			case "frame":
			case "f":
				frame = (byte) reader.nextByte();
				break;
			case "border frame":
			case "bf":
				borderFrame = (byte) reader.nextByte();
				break;
			case "is border":
			case "ib":
				if (reader.nextBoolean())
					flags |= 1;
				break;
			case "height":
			case "h":
				height = reader.nextShort();
				break;
			// One int packs all three values: bits 16 and up give height, bits 8 to 15 give
			// heightDX, and the low byte gives heightDY. For example, 0x00050302 yields height 5,
			// dx 3 and dy 2. The byte casts are signed, so a byte of 0xFF becomes -1.
			case "hxy":
				int hxy = reader.nextInt();
				height = (short) (hxy >> 16);
				heightDX = (byte) (hxy >> 8);
				heightDY = (byte) hxy;
				break;
			case "heightDX":
			case "dx":
				heightDX = (byte) reader.nextByte();
				break;
			case "heightDY":
			case "dy":
				heightDY = (byte) reader.nextByte();
				break;
			default:
				reader.skipValue();
			}
		}

		// This runs after all keys are read, so it always clamps against the final draft. A stored
		// frame of 9 on a 4-frame draft becomes 3, and a negative frame becomes 0.
		frame = (byte) Math.max(Math.min(frame, draft.frames.length - 1), 0);
		if (draft.isWater)
			flags |= 2;
	}

	public final boolean isBorder() {
		return (flags & 1) != 0;
	}

	public final boolean isWater() {
		return (flags & 2) != 0;
	}

	/**
	 * A non-negative id sets the border bit and is stored as borderFrame. A negative id clears
	 * only the border bit and leaves borderFrame as it was.
	 */
	public final void setBorder(int id) {
		if (id >= 0) {
			flags |= 1;
			borderFrame = (byte) id;
		} else
			flags &= 0xfffffffe;
	}

	/**
	 * Adds p to each channel of the engine's current color, so the result builds on whatever color
	 * is already set.
	 */
	private static void addLight(Drawer drawer, int p) {
		drawer.engine.setColor(drawer.engine.r + p, drawer.engine.g + p,
				drawer.engine.b + p);
	}

	public final void draw(Drawer drawer) {
		int rotation = drawer.rotation;

		if (isWater()) {
			if (backed) {
				// Transparency comes from the negated height, so a height of -300 gives 30.
				drawer.engine.setTransparency(-height / 10);
				drawer.engine.setColor(Colors.BLACK);
			} else
				addLight(drawer, height / 10);

			// Once at least 2000 time units have passed, the frame is re-randomized. The clock is
			// cut to a short to match lastChange; when it wraps, time drops below lastChange and
			// forces a change. On first use lastChange is 0, so it is set up to 2000 units into
			// the past, which spreads the tiles' change moments apart.
			int time = (short) drawer.time;
			if (time - lastChange >= 2000 || time < lastChange) {
				lastChange = (short) (lastChange == 0 ? time
						- Resources.RND.nextInt(2000) : time);
				frame = (byte) Resources.RND.nextInt(draft.frames.length);
			}

			drawer.draw(Resources.IMAGE_WORLD, 0, 0, draft.frames[frame]);

			// Restores full opacity so the water setting does not carry over to later drawing.
			drawer.engine.setTransparency(255);
		} else if (!isBorder()) {
			// Shades land by the average height delta offset by -20. For example, dx 30 and dy 10
			// give 0, and dx = dy = 0 gives -20.
			addLight(drawer, (heightDX + heightDY) / 2 - 20);

			drawer.draw(Resources.IMAGE_WORLD, 0, 0, draft.frames[frame]);
		} else {
			// Border tiles rotate the stored borderFrame by the view rotation, so one stored value
			// serves every rotation.
			drawer.draw(
					Resources.IMAGE_WORLD,
					0,
					0,
					draft.borderFrames[Direction.rotateCW(borderFrame, rotation)]);
		}
	}

	/**
	 * Edge frames come in pairs. The even entry is drawn at x 0 when direction 8 is in
	 * outgoingDirs, and the odd entry 16 pixels to the right when direction 1 is. The frame is
	 * wrapped into the number of pairs: with 6 edge frames and frame 4, the pair is 4 % 3 = 1,
	 * which uses entries 2 and 3.
	 */
	public final void drawEdge(Drawer drawer, int outgoingDirs) {
		if (Direction.isIn(8, outgoingDirs)) {
			drawer.draw(
					Resources.IMAGE_WORLD,
					0,
					0,
					draft.edgeFrames[frame % (draft.edgeFrames.length / 2) * 2]);
			if (isBorder())
				drawer.draw(Resources.IMAGE_WORLD, 0, 0,
						draft.edgeBorderFrames[borderFrame * 2]);
		}
		if (Direction.isIn(1, outgoingDirs)) {
			drawer.draw(Resources.IMAGE_WORLD, 16, 0,
					draft.edgeFrames[frame % (draft.edgeFrames.length / 2) * 2
							+ 1]);
			if (isBorder())
				drawer.draw(Resources.IMAGE_WORLD, 16, 0,
						draft.edgeBorderFrames[borderFrame * 2 + 1]);
		}
	}
}
