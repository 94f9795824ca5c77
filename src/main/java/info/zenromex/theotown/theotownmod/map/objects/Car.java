/*
 * Represents one vehicle following a Way: its draft, current tile and level, progress along the
 * way, fractional position p, and the free slots data and data2. A car starts at the way's start
 * either through the constructor or through driveTo, which resets progress for a new route.
 * getDirection asks the way for the direction at the current progress. The JSON constructor
 * restores a saved car and uses id -1 when none is stored.
 */
package info.zenromex.theotown.theotownmod.map.objects;

import info.zenromex.theotown.theotownmod.draft.CarDraft;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class Car {

    // Basic attributes
    public CarDraft draft;
    /**
     * Where the car currently is
     */
    public int x, y;
    public int frame;
    public int prog;
    public float p;
    public int level;

    public float lastSpeed;

    public boolean isImportant;

    // Something hidden in the car, for instance a link to another car or building is stored here
    public long data, data2;

    public int controller;

    public Way way;

    public int lastMovement;
    public boolean invalid;
    public int flags;

    public int id;
    public boolean paused;

    /**
     * Places the car at the way's start with zero progress. frame is cast to short, so only its
     * low 16 bits survive as a signed value.
     */
    public Car(CarDraft draft, Way way, int frame, int controller, int id) {
        this.draft = draft;
        x = way.startX;
        y = way.startY;
        level = way.startLevel;
        this.way = way;
        prog = 0;
        this.frame = (short) frame;
        this.p = 0;
        this.controller = controller;
        this.id = id;
    }

    /**
     * Reads an already-entered JSON object. An unknown draft id skips every remaining field and
     * returns early, leaving draft null and way unset, so callers need to check draft. "draft"
     * must precede "frame", which divides by the draft's frame count.
     */
    public Car(JsonReader reader) throws IOException {
        id = -1;
        paused = false;
        isImportant = false;
        data = 0;

        // Initial capacity for the "way" list; a "wl" field read earlier replaces the default of
        // 32.
        int wl = 32;

        prog = 0;

        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "draft":
                    draft = (CarDraft) Drafts.ALL.get(reader.nextString());

                    if (draft == null) {
                        while (reader.hasNext()) reader.skipValue();
                        return;
                    }
                    break;
                case "x":
                    x = reader.nextInt();
                    break;
                case "y":
                    y = reader.nextInt();
                    break;
                case "wl":
                    wl = reader.nextInt();
                    break;
                // Builds the way from a flat array of values, each narrowed to short.
                case "way": {
                    reader.beginArray();
                    List<Short> way = new ArrayList<>(wl);
                    while (reader.hasNext()) {
                        way.add((short) reader.nextInt());
                    }
                    reader.endArray();

                    this.way = new Way(way);
                    break;
                }
                // The nested form is an object that Way reads itself; this code enters and leaves
                // the object.
                case "wy":
                    reader.beginObject();
                    way = new Way(reader);
                    reader.endObject();
                    break;
                case "prog":
                    // "prog" is stored two higher than the in-memory progress, so a saved 5
                    // becomes 3; "prg2" is taken as is.
                    prog = (short) (reader.nextInt() - 2);
                    break;
                case "prg2":
                    prog = (short) reader.nextInt();
                    break;
                case "frame":
                    // Keeps the frame within one rotation block: with 16 draft frames, a saved 9
                    // becomes 9 % 4 = 1.
                    frame = (short) (reader.nextInt() % (draft.frames.length / 4));
                    break;
                case "p":
                    // Saved as a percentage, so 50 becomes 0.5; "ls" below uses the same scale.
                    p = reader.nextFloat() / 100;
                    break;
                case "last movement":
                    lastMovement = reader.nextInt();
                    break;
                case "controller":
                    controller = reader.nextInt();
                    break;
                case "id":
                    id = reader.nextInt();
                    break;
                case "paused":
                    paused = reader.nextBoolean();
                    break;
                case "important":
                    isImportant = reader.nextBoolean();
                    break;
                case "data":
                    data = reader.nextLong();
                    break;
                case "data2":
                    data2 = reader.nextLong();
                    break;
                case "ls":
                    lastSpeed = (float) reader.nextInt() / 100;
                    break;
                case "lvl":
                    level = reader.nextInt();
                    break;
                default:
                    reader.skipValue();
            }
        }
    }

    /**
     * Switches to a new path and moves the car to its start with zero progress and zero fraction.
     */
    public final void driveTo(Way path) {
        this.x = path.startX;
        this.y = path.startY;
        this.prog = 0;
        this.p = 0;
        this.way = path;
        this.level = path.startLevel;
    }

    public final int getDirection() {
        return way.getDir(prog);
    }

    @Override
    public final int hashCode() {
        // A loaded car without an "id" field hashes to -1.
        return id;
    }

}
