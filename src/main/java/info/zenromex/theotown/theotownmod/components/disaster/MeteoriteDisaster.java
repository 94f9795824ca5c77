/*
 * Simulates meteorites falling onto chosen tiles. Each one records its target, start day and a
 * flight time in days, and is drawn descending toward its target with a smoke trail and fire. On
 * impact it destroys and ignites tiles around the target and leaves craters. Draw and update both
 * measure progress as the absolute day plus the fraction of the current day. A looping flight
 * sound follows each meteorite and reads its volume and validity from it: draw sets the volume,
 * and update marks the meteorite invalid before removing it.
 */
package info.zenromex.theotown.theotownmod.components.disaster;

import info.zenromex.theotown.theotownmod.components.DefaultCatastrophe;
import info.zenromex.theotown.theotownmod.components.DefaultSoundManager;
import info.zenromex.theotown.theotownmod.components.soundsource.AbstractTileSoundSource;
import info.zenromex.theotown.theotownmod.draft.AnimationDraft;
import info.zenromex.theotown.theotownmod.draft.BuildingDraft;
import info.zenromex.theotown.theotownmod.draft.SmokeDraft;
import info.zenromex.theotown.theotownmod.map.IsoConverter;
import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.components.Catastrophe;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.map.components.Date;
import info.zenromex.theotown.theotownmod.map.components.Disaster;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.resources.SoundType;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;
import info.zenromex.theotown.theotownmod.util.json.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MeteoriteDisaster extends Disaster {
    /**
     * State of one falling meteorite: target tile, flight time in days, current sound volume,
     * start day, and a flag set on impact.
     */
    final class Meteorite {
        int x, y, flightTime;
        float alpha;
        long startDay;
        boolean invalid;
    }

    private final List<Meteorite> meteorites = new ArrayList<>(); // All meteors

    private AnimationDraft meteorAnimation;
    private AnimationDraft fireAnimation;
    private SmokeDraft smokeDraft;

    /**
     * The three drafts are looked up once by id and reused for every meteorite.
     */
    public MeteoriteDisaster() {
        meteorAnimation = (AnimationDraft) Drafts.ALL.get("$animationmeteorball00");
        fireAnimation = (AnimationDraft) Drafts.ALL.get("$animationfire04");
        smokeDraft = (SmokeDraft) Drafts.ALL.get("$smoke03");
    }

    /**
     * Outer blast effect: a building on the tile is handed to the fire disaster to be set alight,
     * a tree is removed, and any other tile is left alone.
     */
    private void onOuterImpact(int tx, int ty) {
        Tile tile = city.getTile(tx, ty);
        if (tile.building != null) {
            // Zündet das Gebäude an
            ((DefaultCatastrophe) city.components[CityComponent.TYPE_CATASTROPHE]).getDisaster(FireDisaster.class).issue(tile.building);
        } else if (tile.tree != null) {
            modifier.remove(tx, ty);
        }
    }

    /**
     * Starts a looping flight sound over the 11 by 11 tiles centred on the meteorite; its volume
     * tracks alpha as draw updates it, and the loop stops once update marks the meteorite invalid.
     * The sound manager is taken from component slot 15.
     */
    private void startSound(final Meteorite meteorite) {
        DefaultSoundManager soundManager = (DefaultSoundManager) city.components[15];
        soundManager.playLoop(Resources.SOUND_METEORITE_FLY, SoundType.GAME, new AbstractTileSoundSource(city) {
            @Override
            public int getTileHeight() {
                return 11;
            }

            @Override
            public int getTileWidth() {
                return 11;
            }

            @Override
            public float getTileX() {
                return meteorite.x - 5;
            }

            @Override
            public float getTileY() {
                return meteorite.y - 5;
            }

            @Override
            public float getVolume() {
                return meteorite.alpha;
            }

            @Override
            protected boolean isValid() {
                return !meteorite.invalid;
            }
        });
    }

    @Override
    public final synchronized void draw(Engine engine) {
        Date date = (Date) city.components[CityComponent.TYPE_DATE];
        // Time in days including the fraction of the current day, so the descent moves smoothly
        // between day changes.
        float basicTime = date.getAbsoluteDay() + date.getDayPart();

        for (Meteorite meteorite : meteorites) {
            // Zeit seit Beginn
            float t = basicTime - meteorite.startDay;

            // Days left until impact: with a flight time of 4 and 1.5 days elapsed it is 2.5,
            // which becomes a height of 250 pixels and a sound volume of 1 - 2.5/4 = 0.375,
            // clamped to [0, 1] and reaching 1 at impact.
            float y = meteorite.flightTime - t;

            // Height above the target in whole pixels
            float height = Math.round(100 * y);

            float xOnMap = meteorite.x;
            float yOnMap = meteorite.y;

            // Absolute nicht ganz runde Position
            float iso_x = city.originalToRotatedX(xOnMap, yOnMap) + 0.5f,
                    iso_y = city.originalToRotatedY(xOnMap, yOnMap) + 0.5f;

            IsoConverter iso = city.iso;
            // Converts the rotated isometric position of the target tile's centre into absolute
            // screen coordinates; the meteor is drawn offset right and up by its height.
            int draw_x = Math.round(iso.isoToAbsX(iso_x, iso_y)),
                    draw_y = Math.round(iso.isoToAbsY(iso_x, iso_y));

            // Draw image
            engine.drawImage(Resources.IMAGE_WORLD, draw_x + Math.round(height * engine.scaleX), draw_y - Math.round(height * engine.scaleY),
                    meteorAnimation.frames[0]);

            // Draw smoke
            for (int i = (int) height - (int) height % 5 + 5; i < meteorite.flightTime * 100; i += 5) {
                // The trail starts at the next multiple of 5 above the current height and runs
                // below flightTime times 100, so height 250 with flight time 4 puts puffs at 255,
                // 260 and on up to 395; f grows by one per puff, being 1 at 255, and pushes higher
                // puffs further out.
                float f = (i - height) / 5;
                int smokeTick = i / 5;
                // Picks a smoke frame from the puff index and the target x, with Math.abs keeping
                // the index non-negative; even and odd puffs also get different vertical spreads.
                int frame = Math.abs(smokeTick * 37 % 13 + meteorite.x) % smokeDraft.frames.length;
                engine.drawImage(Resources.IMAGE_WORLD, draw_x + Math.round((i + f) * engine.scaleX), draw_y - Math.round((i - 8 + f * (smokeTick % 2 == 0 ? 1.5f : 0.5f)) * engine.scaleY),
                        smokeDraft.frames[frame]);
            }

            // Draw fire, additive
            final int fireAnimationScale = 200;
            int time = ((Date) city.components[CityComponent.TYPE_DATE]).getAnimationTime();
            // The fire frame advances every 200 units of animation time and wraps around the frame
            // count.
            int fireIndex = (time / fireAnimationScale) % fireAnimation.frames.length;
            // Additive blending is switched on only for the fire image and reset to 0 right after,
            // so later drawing is not blended.
            engine.setAdditive(255);
            engine.drawImage(Resources.IMAGE_WORLD, draw_x + Math.round(height * engine.scaleX), draw_y - Math.round(height * engine.scaleY),
                    fireAnimation.frames[fireIndex]);
            engine.setAdditive(0);

            // Ton
            meteorite.alpha = Math.min(Math.max(1 - y / meteorite.flightTime, 0), 1);
        }
    }

    public final int[] getLocation() {
        synchronized (this) {
            // Returns the first meteorite's target, or (0, 0) when none is falling; the lock keeps
            // the list from changing between the emptiness check and the read.
            if (meteorites.isEmpty()) {
                return new int[]{0, 0};
            } else {
                Meteorite meteorite = meteorites.get(0);
                return new int[]{meteorite.x, meteorite.y};
            }
        }
    }

    @Override
    public final synchronized boolean isActive() {
        return !meteorites.isEmpty();
    }

    @Override
    public final boolean isAutoEnabled() {
        return false;
    }

    @Override
    public final boolean issue() {
        return issue(Resources.RND.nextInt(city.width), Resources.RND.nextInt(city.height));
    }

    @Override
    public final synchronized boolean issue(int x, int y) {
        boolean result = false;
        // Only tiles inside the map are accepted.
        if (city.isValid(x, y)) {
            result = true;
            // The start day is a whole day while progress adds the day fraction, so a meteorite
            // issued halfway through a day already counts 0.5 days of its 4-day flight.
            long day = date.getAbsoluteDay();
            Meteorite meteorite = new Meteorite();
            meteorite.startDay = day;
            meteorite.x = x;
            meteorite.y = y;
            meteorite.flightTime = 4;
            meteorites.add(meteorite);
            startSound(meteorite);
        }
        return result;
    }

    @Override
    public final void load(JsonReader reader) throws IOException {
        while (reader.hasNext())
            switch (reader.nextName()) {
                case "meteorites":
                    reader.beginArray();
                    while (reader.hasNext()) {
                        // Loaded meteorites start with alpha 0 and are not marked invalid; their
                        // flight sounds are started later in prepare.
                        Meteorite meteorite = new Meteorite();
                        reader.beginObject();
                        while (reader.hasNext())
                            switch (reader.nextName()) {
                                case "x":
                                    meteorite.x = reader.nextInt();
                                    break;
                                case "y":
                                    meteorite.y = reader.nextInt();
                                    break;
                                case "start day":
                                    meteorite.startDay = reader.nextLong();
                                    break;
                                case "flight time":
                                    meteorite.flightTime = reader.nextInt();
                                    break;
                                default:
                                    reader.skipValue();
                            }
                        reader.endObject();
                        meteorites.add(meteorite);
                    }
                    reader.endArray();
                    break;
                default:
                    reader.skipValue();
            }
    }

    @Override
    public final void prepare() {
        super.prepare();
        // Start sound
        for (Meteorite meteorite : meteorites) {
            startSound(meteorite);
        }
    }

    @Override
    public final void save(JsonWriter writer) throws IOException {
        writer.name("meteorites").beginArray();
        for (Meteorite m : meteorites) {
            // Meteorites already marked as impacted are not written.
            if (!m.invalid) {
                writer.beginObject();
                writer.name("x").value(m.x);
                writer.name("y").value(m.y);
                writer.name("start day").value(m.startDay);
                writer.name("flight time").value(m.flightTime);
                writer.endObject();
            }
        }
        writer.endArray();
    }

    @Override
    public final synchronized void update() {
        float basicTime = date.getAbsoluteDay() + date.getDayPart();

        Iterator<Meteorite> iterator = meteorites.iterator();
        while (iterator.hasNext()) {
            Meteorite meteorite = iterator.next();
            // Impact happens once the elapsed time reaches the flight time, for example 4 days for
            // a meteorite created by issue.
            if ((basicTime - meteorite.startDay) / meteorite.flightTime >= 1) {
                // All map changes for the impact are made while holding the city's lock.
                synchronized (city) {
                    // Play sound
                    DefaultSoundManager soundManager = (DefaultSoundManager) city.components[15];
                    // One-off impact sound over the 5 by 5 tiles centred on the target, at full
                    // volume.
                    soundManager.playOnce(Resources.SOUND_METEORITE_IMPACT, SoundType.GAME, new AbstractTileSoundSource(city) {
                        @Override
                        public int getTileHeight() {
                            return 5;
                        }

                        @Override
                        public int getTileWidth() {
                            return 5;
                        }

                        @Override
                        public float getTileX() {
                            return meteorite.x - 2;
                        }

                        @Override
                        public float getTileY() {
                            return meteorite.y - 2;
                        }

                        @Override
                        public float getVolume() {
                            return 1;
                        }

                        @Override
                        protected boolean isValid() {
                            return true;
                        }
                    });

                    Catastrophe catastrophe = (Catastrophe) city.components[CityComponent.TYPE_CATASTROPHE];
                    catastrophe.issueFlash();
                    catastrophe.issueQuake();
                    // Trigger events
                    for (int tx = meteorite.x - 4; tx <= meteorite.x + 4; tx++)
                        for (int ty = meteorite.y - 4; ty <= meteorite.y + 4; ty++) {
                            // Squared distance times a random factor in [0.5, 1). A tile 3 away
                            // gives 4.5 to 9 and is always destroyed. A tile 4 away gives 8 to 16
                            // and is destroyed when the factor is at most 0.5625, otherwise it
                            // gets the outer effect. Corners of the 9 by 9 square, at 32, come out
                            // at 16 or less only for a factor of exactly 0.5.
                            float r = ((tx - meteorite.x) * (tx - meteorite.x) + (ty - meteorite.y) * (ty - meteorite.y)) * (0.5f * Resources.RND.nextFloat() + 0.5f);
                            if (city.isValid(tx, ty))
                                if (r <= 16)
                                    if (r <= 9)
                                        modifier.destroy(tx, ty, false);
                                    else
                                        onOuterImpact(tx, ty);
                        }
                    // Create craters
                    int craterCount = Resources.RND.nextInt(4);
                    // Places zero to three small craters, each at a random angle and a distance of
                    // 5 to 10 tiles from the target.
                    for (int k = 0; k < craterCount; k++) {
                        float a = Resources.RND.nextFloat();
                        float r = Resources.RND.nextFloat() * 5 + 5;
                        int tx = Math.round(meteorite.x + (float) Math.cos(a * 2f * Math.PI) * r);
                        int ty = Math.round(meteorite.y + (float) Math.sin(a * 2f * Math.PI) * r);
                        if (city.isValid(tx, ty)) {
                            // The four neighbours of a crater get the outer effect before the
                            // crater tile itself is destroyed and a 1 by 1 crater is placed on it.
                            if (city.isValid(tx - 1, ty)) onOuterImpact(tx - 1, ty);
                            if (city.isValid(tx + 1, ty)) onOuterImpact(tx + 1, ty);
                            if (city.isValid(tx, ty - 1)) onOuterImpact(tx, ty - 1);
                            if (city.isValid(tx, ty + 1)) onOuterImpact(tx, ty + 1);
                            modifier.destroy(tx, ty, false);
                            modifier.tryToPlaceCrater((BuildingDraft) Drafts.ALL.get("$crater1x1"), tx, ty);
                        }
                    }

                    // A 4 by 4 crater is attempted at a position offset by one tile in x and y
                    // from the target.
                    modifier.tryToPlaceCrater((BuildingDraft) Drafts.ALL.get("$crater4x4"), meteorite.x - 1, meteorite.y - 1);
                }
                // Marking the meteorite invalid ends its looping flight sound and excludes it from
                // saving; the iterator's remove then drops it from the list without breaking the
                // loop.
                meteorite.invalid = true;
                iterator.remove();
            }
        }


    }
}
