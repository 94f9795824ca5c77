/*
 * Tracks a placed bus stop: its draft, tile, level, last visit and waiting passengers, built
 * either directly or from a saved JSON object. usage selects, through getOffset, which group of
 * four frames is drawn. addWaiter and getUsage count waiters against the draft capacity.
 */
package info.zenromex.theotown.theotownmod.map.objects;

import info.zenromex.theotown.theotownmod.draft.BusStopDraft;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;

import java.io.IOException;

public final class BusStop {

    public BusStopDraft draft;
    public int x, y;
    public final int level;

    public long lastVisit;
    public float usage;
    public int waiting;

    public BusStop(BusStopDraft draft, int x, int y, int level) {
        this.draft = draft;
        this.x = x;
        this.y = y;
        this.level = level;
        lastVisit = 0;
        usage = 0;
        waiting = 0;
    }

    /**
     * An unknown id leaves draft null rather than failing. The level is collected in a local
     * because the final field can be assigned only once, after the loop.
     */
    public BusStop(JsonReader reader) throws IOException {
        lastVisit = 0;
        usage = 0;
        waiting = 0;

        int level = 0;
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "id":
                    String id = reader.nextString();
                    draft = (BusStopDraft) Drafts.ALL.get(id);
                    break;
                case "x":
                    x = reader.nextInt();
                    break;
                case "y":
                    y = reader.nextInt();
                    break;
                case "last visit":
                    lastVisit = reader.nextLong();
                    break;
                case "usage":
                    usage = reader.nextFloat();
                    break;
                case "waiting":
                    waiting = reader.nextInt();
                    break;
                case "lvl":
                    level = reader.nextInt();
                    break;
                default:
                    reader.skipValue();
            }
        }
        this.level = level;
    }

    /**
     * Maps usage to the first frame of one of frames.length / 4 groups, clamped to the valid
     * range. With 12 frames and usage 0.5, round(4 * 0.5) = 2, capped at 2, gives offset 8.
     */
    final int getOffset() {
        int draftLevel = (draft.frames.length / 4) - 1;
        int draftOffset = Math.round((draft.frames.length / 4 + 1) * usage);
        return Math.max(Math.min(draftOffset, draftLevel), 0) * 4;
    }

    public final float getUsage() {
        return (float) waiting / draft.capacity;
    }

    /**
     * Increments even past capacity, so getUsage can exceed 1.
     */
    public final boolean addWaiter() {
        waiting++;
        return waiting <= draft.capacity;
    }

}
