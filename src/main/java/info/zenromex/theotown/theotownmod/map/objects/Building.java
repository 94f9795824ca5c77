/*
 * Represents one placed building: its draft, top-left tile, animation frames, construction state
 * and live service data such as power, water, waiting visitors and reachability. A building is
 * made either from explicit values or by reading a saved JSON object, which looks its draft up in
 * the global draft table and clamps the stored frame. Most getters combine the draft's values with
 * those of installed upgrades. getPower and getWater return -1 while the building is unbuilt,
 * empty or lacking a required road. Static helpers draw drifting smoke and test pivot tiles for
 * any draft footprint.
 */
package info.zenromex.theotown.theotownmod.map.objects;

import info.zenromex.theotown.theotownmod.components.coverage.CoverageAspect;
import info.zenromex.theotown.theotownmod.draft.AnimationDraft;
import info.zenromex.theotown.theotownmod.draft.AnimationSpot;
import info.zenromex.theotown.theotownmod.draft.BuildingDraft;
import info.zenromex.theotown.theotownmod.draft.BuildingType;
import info.zenromex.theotown.theotownmod.draft.SmokeDraft;
import info.zenromex.theotown.theotownmod.draft.SmokeSpot;
import info.zenromex.theotown.theotownmod.draft.UpgradeDraft;
import info.zenromex.theotown.theotownmod.map.Drawer;
import info.zenromex.theotown.theotownmod.map.Zone;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Color;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class Building {

    /* Basic attributes */
    public BuildingDraft draft;
    /**
     * Tile of the footprint with the smallest coordinates; getPivotX and getPivotY offset from it
     * by the draft's width and height.
     */
    public int x, y;
    public int frame, decoFrame;
    public long buildDay;
    public boolean built;
    /**
     * Random shift from 0 to 199, drawn once by the value constructor; the JSON constructor leaves
     * it at zero.
     */
    public int ownTimeShift;
    public boolean overloaded;

    /* Game data */
    public int[] aspects = new int[2];
    /**
     * Both flags start true; setHasPower and setHasWater recompute them.
     */
    public boolean hasPower = true;
    public boolean hasWater = true;
    public float usage;
    /**
     * Count of queued visitors; addWaiter raises it, and getUsage divides it by the draft
     * capacity.
     */
    public int waiting;

    // Installed upgrades
    public List<UpgradeDraft> upgrades = new ArrayList<>();

    // 0 to 1
    public float reachability = 0.5f;

    public int lastDrawn;

    public boolean untouchable = false;

    /**
     * Set in both constructors as (y << 16) + x, so hashCode keeps its value even if x or y change
     * later; x 3 and y 2 give 131075.
     */
    private int hashcode;

    // Water consumption
    public float waterWaste;

    public CrimeType crime;

    /**
     * Holds one counter per coverage aspect, sized from CoverageAspect.values.
     */
    public int[] usedAspectAmount = new int[CoverageAspect.values.length];

    public int[] _BUILDING_CONTROLLERS;

    /**
     * Static, so one animation and one smoke draft are shared by every building.
     */
    public static AnimationDraft fire;
    public static SmokeDraft smoke;

    public boolean isEmpty, hasRoad;

    public AttributeContainer attributeContainer;

    public boolean ill, burning;

    public String name;

    private Building() {
    }

    /**
     * Creates a building from explicit values; the road flag starts true, and the hash is computed
     * from the given position.
     */
    public Building(BuildingDraft draft, int x, int y, int frame, int decoFrame, long buildDay, boolean built) {
        this();
        this.draft = draft;
        this.x = x;
        this.y = y;
        this.frame = frame;
        this.decoFrame = decoFrame;
        this.buildDay = buildDay;
        this.built = built;

        hasRoad = true;

        ownTimeShift = Resources.RND.nextInt(200);

        hashcode = (y << 16) + x;
    }

    /**
     * Reads one saved building from an already-entered JSON object. Defaults are set first, so
     * missing fields mean a built, non-empty building with a road and decoration frame -1. The
     * "id" field must come before "frame" and "upgrades" because both of those read the draft. An
     * unknown id aborts with IllegalArgumentException.
     */
    public Building(JsonReader reader) throws IOException {
        this();
        decoFrame = -1;
        isEmpty = false;
        hasRoad = true;
        built = true;

        frame = 0;
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "id":
                    String id = reader.nextString();
                    draft = (BuildingDraft) Drafts.ALL.get(id);
                    if (draft == null) {
                        throw new IllegalArgumentException("Draft with id " + id + " could not be found");
                    }
                    break;
                case "x":
                    x = reader.nextInt();
                    break;
                case "y":
                    y = reader.nextInt();
                    break;
                case "frame":
                    // Token type 6 carries no usable frame number
                    if (reader.peek() == 6) {
                        reader.skipValue();
                    } else
                        frame = Math.min(reader.nextInt(), draft.frames.length - 1);
                    break;
                case "deco frame":
                    decoFrame = reader.nextInt();
                    break;
                case "build day":
                    buildDay = reader.nextLong();
                    break;
                case "is working":
                    built = reader.nextBoolean();
                    break;
                case "empty":
                    isEmpty = reader.nextBoolean();
                    break;
                case "has road":
                    hasRoad = reader.nextBoolean();
                    break;
                case "untouchable":
                    untouchable = reader.nextBoolean();
                    break;
                case "rbt":
                    // Saved as an integer percentage: 75 becomes 0.75.
                    reachability = (float) reader.nextInt() / 100;
                    break;
                case "u":
                    // Saved in thousandths: 250 becomes 0.25; "w" below uses the same scale.
                    usage = (float) reader.nextInt() / 1000;
                    break;
                case "waiting":
                    waiting = reader.nextInt();
                    break;
                case "w":
                    waterWaste = (float) reader.nextInt() / 1000;
                    break;
                case "name":
                    name = reader.nextString();
                    break;
                case "upgrades":
                    // Upgrades are kept only for drafts that offer them; otherwise the whole array
                    // is skipped.
                    if (draft.hasUpgrades()) {
                        reader.beginArray();
                        while (reader.hasNext()) {
                            id = reader.nextString();

                            UpgradeDraft upgradeDraft = null;
                            // Matches the saved id against the draft's own upgrade list; ids the
                            // draft does not offer are dropped without error.
                            for (UpgradeDraft iter : this.draft.upgrades) {
                                if (iter.id.equals(id)) {
                                    upgradeDraft = iter;
                                    break;
                                }
                            }

                            if (upgradeDraft != null) {
                                upgrades.add(upgradeDraft);
                            }
                        }
                        reader.endArray();
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "aspects":
                    reader.beginArray();

                    // Fills at most aspects.length slots; a shorter saved array leaves the
                    // remaining slots at zero.
                    for (int i = 0; i < aspects.length && reader.hasNext(); i++) {
                        aspects[i] = reader.nextInt();
                    }

                    // Discards entries beyond the two slots so that endArray reaches the array's
                    // end.
                    while (reader.hasNext()) {
                        reader.skipValue();
                    }

                    reader.endArray();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        // Recomputed here because x and y are only known after the loop.
        hashcode = (y << 16) + x;
    }

    /**
     * Opacity curve for a phase p: it rises as 1 - (1 - p/0.8)^4 up to 1 at 0.8, then falls as the
     * square of 1 - (p - 0.8)/0.2 to zero at 1. For example, p = 0.4 gives 1 - 0.5^4 = 0.9375, and
     * p = 0.9 gives 0.25.
     */
    private static float trans(float p) {
        return p > .8f ? (1 - (p - .8f) / .2f) * (1 - (p - .8f) / .2f) : 1 - (1 - p / .8f) * (1 - p / .8f) * (1 - p / .8f) * (1 - p / .8f);
    }

    /**
     * Draws size-rounded-plus-one overlapping smoke layers at the spot, each cross-fading between
     * two adjacent draft frames. The phase advances with round times the draft speed and is offset
     * by a term built from the spot position, so separate spots do not pulse in step. The layers
     * are spread evenly across the frame range. Each layer drifts in +x on a quadratic path and in
     * -y linearly as it ages, and the engine's alpha is restored after every layer.
     */
    public static void drawSmoke(Drawer d, SmokeSpot spot, int round, float size) {
        int layers = Math.round(size) + 1;
        // 0 to 1
        float p;
        float panimation;
        int frame, frame2;
        int scrx, scry;
        int trans;
        int fr = spot.draft.frames.length;
        for (int i = 0; i < layers; i++) {
            trans = d.engine.alpha;
            scrx = spot.x;
            scry = spot.y;
            SmokeDraft sd = spot.draft;
            int l = sd.frames.length;

            // Phase in frame units: each frame spans 300 units of speed times round, wrapped to
            // the draft's frame count. With 5 frames, speed 10 and round 45, and ignoring the
            // position term, 450 % 1500 = 450 gives p = 1.5.
            p = (sd.speed * round % (l * 300) +
                    Math.abs(spot.x + spot.y * 0x1605) % (l * 300)) / 300f;

            // Layer i is shifted by i/layers of the range, and the sum wraps modulo fr - 1.
            panimation = (p + i * (fr - 1f) / layers) % (fr - 1);
            // Caps the value just below fr - 1 so that Math.ceil never indexes past the last
            // frame.
            panimation = Math.min(panimation, fr - 1.001f);

            frame = sd.frames[(int) Math.floor(panimation)];
            frame2 = sd.frames[(int) Math.ceil(panimation)];
            // Reuses p as the fractional part, which is the blend weight between frame and frame2.
            p = panimation - (float) Math.floor(panimation);

            // Fades from 1 toward 0 as the layer ages toward the last frame.
            float trans2 = (1 - panimation / (fr - 1));

            scrx += Math.round(6 * size * panimation * panimation / (fr - 1) / (fr - 1));
            scry -= Math.round(9 * size * panimation / (fr - 1));

            // The two frames get complementary weights, 1 - p and p, each scaled by the age fade,
            // shaped by trans and multiplied into the saved alpha.
            d.engine.setTransparency(Math.round(trans * trans((1 - p) * trans2)));
            d.draw(Resources.IMAGE_WORLD, scrx, scry, frame);

            d.engine.setTransparency(Math.round(trans * trans(trans2 * p)));
            d.draw(Resources.IMAGE_WORLD, scrx, scry, frame2);

            d.engine.setTransparency(trans);
        }
    }

    /**
     * Tests whether tile (x, y) lies more steps along the edge that starts at the given pivot
     * corner of a draft placed at (draftX, draftY). Pivot 0 walks +x from (draftX, draftY), 1
     * walks +y from the max-x corner, 2 walks -x from the max-x, max-y corner, and 3 walks -y from
     * the min-x, max-y corner. Any other pivot gives false. For a 3-wide draft at (10, 5), pivot 1
     * with more 0 matches (12, 5).
     */
    public static boolean isPivotAt(int x, int y, int pivot, BuildingDraft draft, int draftX, int draftY, int more) {
        switch (pivot) {
            case 0:
                return x == draftX + more && y == draftY;
            case 1:
                return x == draftX + draft.width - 1 && y == draftY + more;
            case 2:
                return x == draftX + draft.width - 1 - more && y == draftY + draft.height - 1;
            case 3:
                return x == draftX && y == draftY + draft.height - 1 - more;
        }
        return false;
    }

    /**
     * Counts one more waiter and reports whether the count is still within capacity; the count
     * rises even when the result is false.
     */
    public final boolean addWaiter() {
        waiting++;
        return waiting <= draft.capacity;
    }

    public final void addReachability(float value) {
        // Clamps to the range 0 to 1: 0.9 plus 0.3 gives 1.
        reachability = Math.min(Math.max(reachability + value, 0), 1);
    }

    public final boolean inConstruction() {
        return !built;
    }

    /**
     * Returns the x of the pivot corner, matching isPivotAt with no offset; any other pivot gives
     * 0.
     */
    public final int getPivotX(int pivot) {
        switch (pivot) {
            case 0:
                return x;
            case 1:
                return x + draft.width - 1;
            case 2:
                return x + draft.width - 1;
            case 3:
                return x;
        }
        return 0;
    }

    public final int getPivotY(int pivot) {
        switch (pivot) {
            case 0:
                return y;
            case 1:
                return y;
            case 2:
                return y + draft.height - 1;
            case 3:
                return y + draft.height - 1;
        }
        return 0;
    }

    public final boolean hasNeededRoad() {
        // True unless the draft needs a road and the building has none.
        return !draft.needsRoad | hasRoad;
    }

    public final boolean isPivot(int rx, int ry, int dir) {
        return isPivotAt(rx, ry, dir, draft, x, y, 0);
    }

    public final boolean isWorking() {
        return built && hasNeededRoad() && hasPower && hasWater && !burning && !isEmpty;
    }

    /**
     * Days since construction finished: build day 100, build time 10 and day 130 give 20; the
     * result is negative before buildDay + buildTime.
     */
    public final long getDaysBuilt(long day) {
        return day - buildDay - draft.buildTime;
    }

    public final boolean isDestroyed() {
        return draft.buildingType == BuildingType.DESTROYED;
    }

    /**
     * Adds each upgrade's need for the aspect to the draft's and clamps at 0, so 5 plus an upgrade
     * of -8 gives 0.
     */
    public final int getNeededAmount(int aspect) {
        int sum = draft.neededAspectAmount[aspect];
        for (int i = 0; i < upgrades.size(); i++) {
            sum += upgrades.get(i).neededAspectAmount[aspect];
        }
        return Math.max(sum, 0);
    }

    public final int getOverallHabitants() {
        return isEmpty ? 0 : draft.habitants;
    }

    /**
     * Both zone branches add the draft's workers, so a non-empty building counts habitants plus
     * workers and an empty one counts 0.
     */
    public final int getOverallPeople() {
        int sum = getOverallHabitants();
        if (draft.zone == Zone.COMMCERCIAL && !isEmpty) {
            sum += draft.workers;
        }

        if (draft.zone != Zone.COMMCERCIAL && !isEmpty) {
            sum += draft.workers;
        }

        return sum;
    }

    /**
     * Sums draft and upgrade power while the building is built, non-empty and served by any road
     * it needs; otherwise returns -1, which setHasPower treats as inactive.
     */
    public final int getPower() {
        if (!inConstruction() && !isEmpty && hasNeededRoad()) {
            int sum = draft.power;
            for (int i = 0; i < upgrades.size(); i++) {
                sum += upgrades.get(i).power;
            }
            return sum;
        }

        return -1;
    }

    /**
     * Works like getPower, except that a non-negative total is reported only while the building
     * has power; a negative total is returned either way.
     */
    public final int getWater() {
        if (!inConstruction() && !isEmpty && hasNeededRoad()) {
            int sum = draft.water;
            for (int i = 0; i < upgrades.size(); i++) {
                sum += upgrades.get(i).water;
            }

            if (sum < 0 || hasPower) {
                return sum;
            }

            return -1;
        }

        return -1;
    }

    public final int getCurrentPeople() {
        return built ? getOverallPeople() : 0;
    }

    public final int getMonthlyPrice() {
        int price = draft.monthlyPrice;
        for (int i = 0; i < upgrades.size(); i++) {
            price += upgrades.get(i).monthlyPrice;
        }
        return price;
    }

    public final int getLevel() {
        // Zero-based level: a draft level of 1 gives 0.
        return draft.level - 1;
    }

    public final void setHasWater(boolean hasWater, float waterWaste) {
        // Forced true whenever getWater reports 0 or more. Because getWater reads hasPower, the
        // result depends on whether setHasPower ran first.
        this.hasWater = hasWater || getWater() >= 0;

        this.waterWaste = waterWaste;
    }

    public final void setHasPower(boolean hasPower) {
        // Forced true whenever getPower reports 0 or more, so the argument only matters when
        // getPower returns a negative value.
        this.hasPower = hasPower || getPower() >= 0;
    }

    public final boolean hasUpgrade(UpgradeDraft draft) {
        return upgrades.contains(draft);
    }

    /**
     * Without upgrades, returns the draft's own array, which callers must not modify. Otherwise
     * returns a copy with each upgrade's vector added element by element; each upgrade vector must
     * be at least as long as the draft's.
     */
    public final int[] getInfluenceInduceVector() {
        if (upgrades.isEmpty()) {
            return draft.influenceInduceVector;
        }

        int[] influences = draft.influenceInduceVector.clone();
        for (UpgradeDraft upgrade : upgrades) {
            for (int i = 0; i < influences.length; i++) {
                influences[i] += upgrade.influenceInduceVector[i];
            }
        }

        return influences;
    }

    /**
     * Skips spots whose flags share no bit with the drawer's enabled flags; a spot with flags 0
     * always draws.
     */
    public final void drawAnimation(Drawer drawer, AnimationSpot spot, float round) {
        if (spot.flags != 0 && (drawer.animationSpotFlags & spot.flags) == 0) {
            return;
        }

        AnimationDraft d = spot.draft;

        // The index grows with round times speed plus the spot's shift and is wrapped to the frame
        // count below.
        int frame = Math.round(d.speed * round) + spot.shift;

        // Pick the block of frames that matches the current view rotation
        if (spot.draft.rotationAware) {
            // Frames form four equal blocks, one per rotation. With 8 frames, rotation 1 and
            // building frame 0: times is 2, the block is (8 - 1 + 0) % 4 = 3, and a base of 1
            // becomes 7.
            int times = d.frames.length / 4;
            frame %= times;
            frame += (8 - drawer.rotation + this.frame % 4) % 4 * times;
        }

        frame = frame % d.frames.length;

        int r = 0, g = 0, b = 0, a = 0;
        final Color color = d.color;

        // Tints by multiplying the engine's color by the draft color channel by channel, so engine
        // red 255 and draft red 128 give 128. The old values are saved so they can be restored
        // after drawing.
        if (color != null) {
            Engine e = drawer.engine;
            r = e.r;
            g = e.g;
            b = e.b;
            a = e.alpha;
            e.setColor(color.r * r / 255, color.g * g / 255, color.b * b / 255, color.a * a / 255);
        }

        drawer.draw(Resources.IMAGE_WORLD, spot.x, spot.y, d.frames[frame]);

        if (color != null) {
            drawer.engine.setColor(r, g, b, a);
        }
    }

    public final float getUsage() {
        // Can exceed 1 because addWaiter keeps counting past capacity; a capacity of 0 gives
        // Infinity or NaN, since the division is done in float.
        return (float) waiting / draft.capacity;
    }

    public final boolean isLocked() {
        return burning || ill;
    }

    @Override
    public final int hashCode() {
        return hashcode;
    }

    @Override
    public final String toString() {
        return "Building (" + x + "|" + y + ") of type " + draft.buildingType.name() + " from draft " + draft.id;
    }

}
