/*
 * Models one road tile: its draft, position, level and level change, direction frame,
 * traffic-light state, optional bus stop and occupation animation. It is built from arguments or
 * from a JSON object, and the JSON path also adds any stored bridge to a caller-supplied list.
 * Both paths end in setFlags, so flags follows the frame. Drawing takes two passes: draw paints
 * the bridge parts, pile, raised road surface, one-way marks, connection overlay, traffic lights
 * and two bus stop frames, and drawForeground adds the other two bus stop frames, the occupation
 * animation and the remaining bridge parts.
 */
package info.zenromex.theotown.theotownmod.map.objects;

import info.zenromex.theotown.theotownmod.draft.AnimationDraft;
import info.zenromex.theotown.theotownmod.draft.RoadDraft;
import info.zenromex.theotown.theotownmod.map.Direction;
import info.zenromex.theotown.theotownmod.map.Drawer;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;

import java.io.IOException;
import java.util.List;

public final class Road {
	private static AnimationDraft connectionOverlayDraft = (AnimationDraft) Drafts.ALL
			.get("$anim_roadconnectionoverlay00");

	public RoadDraft draft;
	/**
	 * The low four bits of frame (frame % 16) are direction bits. On one-way roads, frame / 16
	 * holds an orientation from 0 to 3.
	 */
	public int x, y, level, dLevel, frame, trafficLightFrame, flags,
			lastTrafficLightsChange;
	public boolean trafficLights, pile;
	public float trafficAmount;

	public BusStop busStop;
	public int connectionDir, bridgeType;
	public int occupationType = 0;

	private Road() {
	}

	public Road(RoadDraft draft, int x, int y, int level, int dLevel, int frame) {
		this();
		this.draft = draft;
		this.x = x;
		this.y = y;
		this.level = level;
		this.dLevel = dLevel;
		this.frame = frame;
		trafficLightFrame = 0;
		lastTrafficLightsChange = 0;
		trafficLights = draft.trafficLights != null;
		trafficAmount = 0;
		setFlags();
	}

	/**
	 * Values are read into locals and assigned after the loop, so the frame wrap, traffic-light
	 * check and bridge clamp all use the final draft. The id key must come before any bridge key,
	 * because the bridge cases call draft.hasBridge() and draft is null until id is read. An id
	 * with no matching road throws IOException.
	 */
	public Road(JsonReader reader, List<Bridge> bridges) throws IOException {
		this();

		// Default values
		trafficLightFrame = 0;
		lastTrafficLightsChange = 0;
		trafficAmount = 0;

		RoadDraft draft = null;
		int x = 0, y = 0, level = 0, dLevel = 0;

		while (reader.hasNext())
			switch (reader.nextName()) {
			case "id":
				String id = reader.nextString();
				draft = (RoadDraft) Drafts.ALL.get(id);
				if (draft == null)
					throw new IOException("No road " + id + " could be found!");
				trafficLights = draft.trafficLights != null;
				break;
			case "frame":
			case "f":
				frame = reader.nextInt();
				break;
			// Unlike "bridge", this key adds its bridge even when the draft has none. The continue
			// here only moves on to the next key.
			case "bridge new":
				reader.beginObject();
				Bridge bridge = new Bridge(reader);
				reader.endObject();
				bridges.add(bridge);
				if (!draft.hasBridge())
					continue;
				break;
			case "traffic light frame":
				trafficLightFrame = reader.nextInt();
				break;
			case "last traffic lights change":
				lastTrafficLightsChange = reader.nextInt();
				break;
			case "ta":
				trafficAmount = reader.nextInt() / 100f;
				break;
			case "bridge":
				if (draft.hasBridge()) {
					reader.beginObject();
					bridge = new Bridge(reader);
					reader.endObject();
					bridges.add(bridge);
				} else
					reader.skipValue();
				break;
			case "x":
				x = reader.nextInt();
				break;
			case "y":
				y = reader.nextInt();
				break;
			case "tl":
				trafficLights = reader.nextBoolean();
				break;
			case "lvl":
				level = reader.nextInt();
				break;
			case "dlvl":
				dLevel = reader.nextInt();
				break;
			case "pile":
				pile = reader.nextBoolean();
				break;
			case "connection dir":
				connectionDir = reader.nextInt();
				break;
			case "bt":
				bridgeType = reader.nextInt();
				break;
			default:
				reader.skipValue();
			}

		this.draft = draft;
		this.x = x;
		this.y = y;
		this.level = level;
		this.dLevel = dLevel;
		// One-way frames wrap into 64, which is 16 direction masks times 4 orientations; all
		// others wrap into 16. For example, a stored 40 stays 40 on a one-way road and becomes 8
		// on a two-way road.
		if (draft.oneWay)
			this.frame %= 64;
		else
			this.frame %= 16;
		// A stored "tl" of true is dropped when the draft has no traffic light frames.
		trafficLights &= draft.trafficLights != null;
		// Clamps the bridge type to the draft's range, so with 3 bridges a stored 5 becomes 2.
		bridgeType = Math.min(bridgeType, draft.countBridges() - 1);

		setFlags();
	}

	/**
	 * Replaces the low four direction bits with dir OR connectionDir, keeps the one-way
	 * orientation in frame / 16, then refreshes flags. For example, frame 37 (orientation 2, bits
	 * 5) with dir 10 and connectionDir 0 becomes 32 + 10 = 42.
	 */
	public final void alignTo(int dir) {
		frame = ((frame / 16) << 4) + (connectionDir | dir);

		setFlags();
	}

	public final boolean isBetterThan(RoadDraft draft) {
		return this.draft.level > draft.level;
	}

	public final boolean isEqual(RoadDraft draft) {
		return draft == this.draft;
	}

	/**
	 * Merges the new connection into frame by reapplying the current direction bits. Any bit
	 * already in frame stays set.
	 */
	public final void setConnection(int dir) {
		connectionDir = dir;
		alignTo(frame % 16);
	}

	public final void draw(Drawer drawer, boolean lastHaveBus) {
		int rotation = drawer.rotation;
		int frame;

		// Each bridge type owns a block of 12 bridge frames. Offsets 0 to 3 are chosen by the
		// level-change direction, 4 to 7 are drawn on level 1, and 8 to 11 are pile frames.
		int bridgeId = bridgeType * 12;
		int dir = Direction.rotateCW(this.frame % 16, rotation);

		if (dLevel == 0) {
			int dir2 = dir;
			// Orientation is rotated with the view and picks the block of 16 frames. For example,
			// orientation 1 under rotation 2 gives (1 + 4 - 2) % 4 = 3, which is frames 48 to 63.
			if (draft.oneWay)
				dir2 += ((this.frame / 16) + 4 - rotation) % 4 * 16;

			frame = draft.frames[dir2];
		} else {
			int dir2 = Direction.toIndex(Direction.rotateCW(dLevel, rotation));
			frame = draft.bridgeFrames[dir2 + bridgeId];
		}

		int height = level * draft.bridgeHeight;

		// Picks the pile frame: 9 when the rotated direction bits include neither value 1 nor
		// value 4, and 8 otherwise, plus 2 when lastHaveBus is set. For example, dir 5 gives 1 +
		// 1, capped at 1, so the result is 8.
		int frameSum = dir % 2;
		frameSum += dir / 4 % 2;
		frameSum = Math.min(frameSum, 1);
		frameSum = 9 - frameSum;

		if (level == 1) {
			if (!Direction.isIn(2, dir))
				drawer.draw(Resources.IMAGE_WORLD, 0, 0,
						draft.bridgeFrames[bridgeId + 4]);
			if (!Direction.isIn(4, dir))
				drawer.draw(Resources.IMAGE_WORLD, 0, 0,
						draft.bridgeFrames[bridgeId + 5]);
		}

		if (pile) {
			frameSum += lastHaveBus ? 2 : 0;

			drawer.draw(Resources.IMAGE_WORLD, 0, lastHaveBus ? 4 : 0,
					draft.bridgeFrames[frameSum + bridgeId]);
		}

		// Everything up to resetShift is raised by level times the draft's bridge height. The
		// level-1 side parts and the pile above stay at ground level.
		drawer.setShift(0, -height);
		drawer.draw(Resources.IMAGE_WORLD, 0, 0, frame);

		if (draft.oneWay && this.dLevel == 0 && draft.oneWayFrames != null)
			drawer.draw(Resources.IMAGE_WORLD, 0, 0,
					draft.oneWayFrames[(this.frame / 16 + 4 - rotation) % 4]);

		if (connectionDir != 0) {
			frameSum = Direction.toIndex(Direction.rotateCW(connectionDir,
					rotation));
			drawer.draw(Resources.IMAGE_WORLD, 0, 0,
					connectionOverlayDraft.frames[frameSum]);
		}

		if (mayHaveTrafficLights() && trafficLights) {
			// getTrafficLightFrame advances the light state, so drawing also moves the cycle
			// forward.
			int traffic = getTrafficLightFrame(drawer.time);
			// On odd rotations the light frame is shifted by two of its four states, so frame 1 is
			// shown as 3.
			if (rotation % 2 == 1)
				traffic = (traffic + 2) % 4;
			drawer.draw(Resources.IMAGE_WORLD, 0, 0, draft.trafficLights[traffic]);
		}

		if (busStop != null) {
			BusStop busStop = this.busStop;
			if (!Direction.isIn(2, dir))
				drawer.draw(Resources.IMAGE_WORLD, 0, 0,
						busStop.draft.frames[busStop.getOffset() + 1]);
			if (!Direction.isIn(4, dir))
				drawer.draw(Resources.IMAGE_WORLD, 0, 0,
						busStop.draft.frames[busStop.getOffset() + 2]);
		}

		drawer.resetShift();
	}

	public final void drawForeground(Drawer drawer) {
		int height = level * draft.bridgeHeight;
		int dir = Direction.rotateCW(this.frame % 16, drawer.rotation);

		drawer.setShift(0, -height);

		if (busStop != null) {
			BusStop busStop = this.busStop;
			if (!Direction.isIn(8, dir))
				drawer.draw(Resources.IMAGE_WORLD, 0, 0,
						busStop.draft.frames[busStop.getOffset() + 3]);
			if (!Direction.isIn(1, dir))
				drawer.draw(Resources.IMAGE_WORLD, 0, 0,
						busStop.draft.frames[busStop.getOffset()]);
		}

		if (occupationType != 0) {
			AnimationDraft anim = RoadOccupationType.getAnimation(this.occupationType);
			int[] frames = anim.frames;
			// Steps every 200 time units, with a position offset so neighbouring tiles are out of
			// step. At time 400, x 1 and y 1, the step is 2 + 37 + 59 = 98, taken modulo the frame
			// count.
			int f = ((drawer.time / 200) + x * 37 + y * 59) % frames.length;
			drawer.draw(Resources.IMAGE_WORLD, 0, 0, anim.frames[f]);
		}

		drawer.resetShift();

		if (level == 1) {
			int bridgeId = bridgeType * 12;

			if (!Direction.isIn(1, dir))
				drawer.draw(Resources.IMAGE_WORLD, 0, 0,
						draft.bridgeFrames[bridgeId + 7]);
			if (!Direction.isIn(8, dir))
				drawer.draw(Resources.IMAGE_WORLD, 0, 0,
						draft.bridgeFrames[bridgeId + 6]);
		}
	}

	/**
	 * Reads the draft's dirs table, which has four entries per frame, at dir plus twice dLevel.
	 * For example, frame 3, dir 1 and dLevel 1 read entry 12 + 3 = 15.
	 */
	public final int getDirs(int dir, int dLevel) {
		dir += dLevel * 2;
		return draft.dirs[frame * 4 + dir];
	}

	/**
	 * Steps through four states: even states last greenPhase and odd states last yellowPhase,
	 * counted from the last change. A gap longer than one full cycle (twice green plus yellow) is
	 * cut to exactly one cycle, and a clock that went backwards restarts the phase, so each call
	 * advances at most one state. For example, with greenPhase 100, yellowPhase 20 and state 0 set
	 * at time 0, a call at 150 moves to state 1 and records 150.
	 */
	public final int getTrafficLightFrame(int time) {
		boolean green = this.trafficLightFrame % 2 == 0;
		int changePhase = time - lastTrafficLightsChange;

		int switchPhase = 2 * (draft.greenPhase + draft.yellowPhase);
		if (changePhase > switchPhase) {
			this.lastTrafficLightsChange = time - switchPhase;
			changePhase = time - this.lastTrafficLightsChange;
		} else if (changePhase < 0) {
			this.lastTrafficLightsChange = time;
			changePhase = 0;
		}

		if (green && changePhase >= draft.greenPhase) {
			trafficLightFrame++;
			this.lastTrafficLightsChange = time;
		} else if (!green && changePhase >= draft.yellowPhase) {
			trafficLightFrame++;
			this.lastTrafficLightsChange = time;
		}
		
		trafficLightFrame %= 4;
		
		return trafficLightFrame;
	}

	/**
	 * When all four low frame bits are set (15), the draft's xFlags are used; every other frame
	 * uses its plain flags.
	 */
	public final void setFlags() {
		this.flags = this.frame % 16 == 15 ? draft.xFlags : draft.flags;
	}

	public final boolean hasTrafficLights() {
		return this.trafficLights && mayHaveTrafficLights();
	}

	/**
	 * Lights need a draft with light frames, at least four directions in the low frame bits, and a
	 * flat tile with dLevel 0.
	 */
	public final boolean mayHaveTrafficLights() {
		return draft.trafficLights != null
				&& Direction.countDirections(this.frame % 16) >= 4
				&& this.dLevel == 0;
	}

	/**
	 * A request that cannot be met is stored as false. This matches hasTrafficLights only until
	 * frame or dLevel changes.
	 */
	public final void setTrafficLights(boolean trafficLights) {
		this.trafficLights = trafficLights && mayHaveTrafficLights();
	}
}
