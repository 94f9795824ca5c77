/*
 * Simulates tornados that drift across the city map, wreck the tiles around them and are drawn as
 * animated funnels. issue(x, y) creates a tornado with a random lifespan, speed and acceleration,
 * adds it to the shared list and starts a looping wind sound that follows it. draw() recomputes
 * each position from the elapsed fractional days and sets a fade-in and fade-out opacity; update()
 * then uses that last computed position to drop expired or off-map tornados and destroy nearby
 * tiles. save and load persist the list as JSON, and prepare() restarts the sounds for loaded
 * tornados.
 */
package info.zenromex.theotown.theotownmod.components.disaster;

import info.zenromex.theotown.theotownmod.components.DefaultSoundManager;
import info.zenromex.theotown.theotownmod.components.soundsource.AbstractTileSoundSource;
import info.zenromex.theotown.theotownmod.components.soundsource.BuildingSoundSource;
import info.zenromex.theotown.theotownmod.draft.AnimationDraft;
import info.zenromex.theotown.theotownmod.map.components.Disaster;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.resources.Settings;
import info.zenromex.theotown.theotownmod.resources.SoundType;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Image;
import info.zenromex.theotown.theotownmod.util.Drawing;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;
import info.zenromex.theotown.theotownmod.util.json.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Handles tornados.
 */
public class TornadoDisaster extends Disaster {
    /**
     * Live tornados; draw, update, issue and isActive reach it under this instance's lock, and
     * update removes entries once they expire.
     */
    private List<Tornado> tornados = new ArrayList<Tornado>();

    /**
     * Animation drafts are looked up once, when the disaster is constructed.
     */
    private AnimationDraft tornadoAnimation = (AnimationDraft) Drafts.ALL.get("$animationtornado00");
    private AnimationDraft landAnimation = (AnimationDraft) Drafts.ALL.get("$animationtornadodirt00");
    private AnimationDraft waterAnimation = (AnimationDraft) Drafts.ALL.get("$animationtornadowater00");

    /**
     * Registers a wind loop whose sound source tracks the tornado's 5x5 tile box and uses its
     * current opacity as volume; the source reports itself invalid once update sets the tornado's
     * invalid flag.
     */
    private void startSound(final Tornado tornado) {
        DefaultSoundManager soundManager = (DefaultSoundManager) city.components[15];
        soundManager.playLoop(Resources.SOUND_WIND, SoundType.GAME, new AbstractTileSoundSource(city) {
            @Override
            protected boolean isValid() {
                return !tornado.invalid;
            }

            @Override
            public final float getTileX() {
                // Offsetting by 2 with a width of 5 covers tiles x-2..x+2, the same square that
                // update scans for damage.
                return tornado.x - 2;
            }

            @Override
            public final float getTileY() {
                return tornado.y - 2;
            }

            @Override
            public final int getTileWidth() {
                return 5;
            }

            @Override
            public final int getTileHeight() {
                return 5;
            }

            @Override
            public final float getVolume() {
                return tornado.alpha;
            }
        });
    }

    @Override
    public synchronized void draw(Engine engine) {
        // The comparator returns the sign of r.y - l.y, so the list ends up sorted by descending y
        // and tornados with larger y are drawn first.
        Collections.sort(tornados, new Comparator() {

            @Override
            public int compare(Object left, Object right) {
                Tornado l = (Tornado) left;
                Tornado r = (Tornado) right;

                return (int) Math.signum(r.y - l.y);
            }

        });

        float day = date.getAbsoluteDay() + date.getDayPart();

        for (Tornado tornado : tornados) {
            // update opacity
            float dayMod = day - tornado.issueDay;

            // Opacity ramps up after issue and down before the end, reaching 1 after 4 days at a
            // rate of 0.25 per day. For issue 100 and end 110: day 101 gives min(1, 8) = 1 and
            // alpha 0.25; day 105 gives min(5, 4) and alpha 1; day 109.5 gives -0.5, clamped to 0.
            float shift = Math.min(dayMod, tornado.endDay - day - 1);
            float quot = 0.25f;
            tornado.alpha = Math.max(Math.min(shift * quot, 1), 0);

            // Even at full alpha, the factor 0.8 caps transparency at 204 of 255.
            engine.setTransparency(Math.round(255 * tornado.alpha * 0.8f));

            // Position follows start + speed*t + acc*t²/2 with t in days. For example, startX 10,
            // speedX 1.5, accX 0.1 and t = 2 give 10 + 3 + 0.2 = 13.2.
            tornado.x = tornado.startX;
            tornado.x += tornado.speedX * dayMod;
            tornado.x += (dayMod * dayMod) * tornado.accX / 2;

            tornado.y = tornado.startY;
            tornado.y += tornado.speedY * dayMod;
            tornado.y += (dayMod * dayMod) * tornado.accY / 2;

            // Map coordinates are rotated to the current view first, then projected to screen
            // space at the tile centre (+0.5).
            float rx = city.originalToRotatedX(tornado.x, tornado.y);
            float ry = city.originalToRotatedY(tornado.x, tornado.y);

            int absX = Math.round(city.iso.isoToAbsX(rx + 0.5f, ry + 0.5f));
            int absY = Math.round(city.iso.isoToAbsY(rx + 0.5f, ry + 0.5f));

            // draw particle

            Image image = Resources.IMAGE_WORLD;

            int animationTime = date.getAnimationTime();

            // gigantic tornado
            float frame = Math.max((animationTime + tornado.timeShift) / 200f * tornadoAnimation.speed, 0);
            // timeShift offsets each tornado's animation phase, and Math.max keeps frame
            // non-negative so the modulo indices stay valid. A frame of 3.4 with 8 frames blends
            // frame 3 into frame 4 at 0.4.
            int floorFrame = (int) Math.floor(frame) % tornadoAnimation.frames.length;
            int ceilFrame = (int) Math.ceil(frame) % tornadoAnimation.frames.length;
            float blend = frame - (int) Math.floor(frame);
            Drawing.draw(image, absX, absY, tornadoAnimation.frames[floorFrame], tornadoAnimation.frames[ceilFrame], blend, engine);


            // dust
            int tileX = Math.round(tornado.x);
            int tileY = Math.round(tornado.y);
            // Dust is drawn only over an on-map tile, choosing the water or land animation from
            // that tile's ground.
            if (city.isValid(tileX, tileY)) {
                AnimationDraft groundAnimation = city.getTile(tileX, tileY).ground.isWater() ? waterAnimation : landAnimation;
                // Math.abs keeps the frame index non-negative before the modulo.
                int frameId = Math.abs(Math.round(groundAnimation.speed * (animationTime + tornado.timeShift) / 200f)) % groundAnimation.frames.length;
                engine.drawImage(image, absX, absY, groundAnimation.frames[frameId]);
            }
        }

        // Transparency is restored so drawing after this method is opaque.
        engine.setTransparency(255);
    }

    @Override
    public synchronized boolean isActive() {
        return !tornados.isEmpty();
    }

    @Override
    public boolean isAutoEnabled() {
        return Settings.disasterTornado;
    }

    @Override
    public synchronized boolean issue() {
        // Without coordinates no tornado is created; only issue(x, y) spawns one.
        return false;
    }

    @Override
    public synchronized boolean issue(int x, int y) {
        long day = date.getAbsoluteDay();

        Tornado tornado = new Tornado();

        tornado.timeShift = Resources.RND.nextInt(100);
        tornado.issueDay = day;
        // Lifespan is 7 to 16 whole days, because nextInt(10) yields 0..9.
        tornado.endDay = day + 7 + Resources.RND.nextInt(10);
        tornado.x = x;
        tornado.y = y;

        tornado.startX = x;
        tornado.startY = y;

        // Direction is uniform in [0, 2π).
        float totSpeedAngle = Resources.RND.nextFloat() * 2 * 3.14159f;

        // Speed lies in [1, 2) tiles per day, and acceleration is a tenth of it.
        float totSpeed = Resources.RND.nextFloat() + 1;
        float totAcc = totSpeed / 10;

        // The acceleration direction stays within ±π/2 of the travel direction, so it never has a
        // component opposing the initial velocity.
        float totAccAngle = (float) (totSpeedAngle + 1.570795 * (2 * Resources.RND.nextFloat() - 1));

        tornado.speedX = totSpeed * (float) Math.cos(totSpeedAngle);
        tornado.speedY = totSpeed * (float) Math.sin(totSpeedAngle);

        tornado.accX = totAcc * (float) Math.cos(totAccAngle);
        tornado.accY = totAcc * (float) Math.sin(totAccAngle);

        tornados.add(tornado);
        startSound(tornado);

        return true;
    }

    @Override
    public final void load(JsonReader reader) throws IOException {
        // Expects the reader to be inside this disaster's object already. Unknown keys are
        // skipped, missing fields stay 0, and alpha is not stored because draw recomputes it.
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "tornados":
                    reader.beginArray();
                    while (reader.hasNext()) {
                        Tornado tornado = new Tornado();
                        reader.beginObject();
                        while (reader.hasNext()) {
                            switch (reader.nextName()) {
                                case "x":
                                    tornado.x = reader.nextFloat();
                                    break;
                                case "y":
                                    tornado.y = reader.nextFloat();
                                    break;
                                case "acc x":
                                    tornado.accX = reader.nextFloat();
                                    break;
                                case "acc y":
                                    tornado.accY = reader.nextFloat();
                                    break;
                                case "issue day":
                                    tornado.issueDay = reader.nextLong();
                                    break;
                                case "end day":
                                    tornado.endDay = reader.nextLong();
                                    break;
                                case "start x":
                                    tornado.startX = reader.nextFloat();
                                    break;
                                case "start y":
                                    tornado.startY = reader.nextFloat();
                                    break;
                                case "speed x":
                                    tornado.speedX = reader.nextFloat();
                                    break;
                                case "speed y":
                                    tornado.speedY = reader.nextFloat();
                                    break;
                                case "time shift":
                                    tornado.timeShift = reader.nextInt();
                                    break;
                                default:
                                    reader.skipValue();
                                    break;
                            }

                        }
                        reader.endObject();

                        // Loaded tornados get no sound here; prepare() starts one for each of
                        // them.
                        tornados.add(tornado);
                    }
                    reader.endArray();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
    }

    @Override
    public final void prepare() {
        super.prepare();

        // Starts the wind loop for every tornado currently in the list, including those restored
        // by load.
        for (Tornado tornado : tornados) {
            startSound(tornado);
        }
    }

    @Override
    public final void save(JsonWriter writer) throws IOException {
        writer.name("tornados").beginArray();

        for (Tornado tornado : tornados) {
            // Tornados flagged invalid are left out of the saved array.
            if (tornado.invalid) {
                continue;
            }

            writer.beginObject();
            writer.name("x").value(tornado.x);
            writer.name("y").value(tornado.y);
            writer.name("acc x").value(tornado.accX);
            writer.name("acc y").value(tornado.accY);
            writer.name("issue day").value(tornado.issueDay);
            writer.name("end day").value(tornado.endDay);
            writer.name("start x").value(tornado.startX);
            writer.name("start y").value(tornado.startY);
            writer.name("speed x").value(tornado.speedX);
            writer.name("speed y").value(tornado.speedY);
            writer.name("time shift").value(tornado.timeShift);
            writer.endObject();
        }

        writer.endArray();
    }

    @Override
    public synchronized void update() {
        float day = date.getAbsoluteDay() + date.getDayPart();

        Iterator<Tornado> iterator = tornados.iterator();
        while (iterator.hasNext()) {
            Tornado tornado = iterator.next();
            int tileX = Math.round(tornado.x);
            int tileY = Math.round(tornado.y);
            // A tornado expires once the fractional day passes endDay or its rounded centre leaves
            // the map. The invalid flag is set before removal so its sound source stops reporting
            // valid.
            if (day > tornado.endDay || !city.isValid(tileX, tileY)) {
                tornado.invalid = true;
                iterator.remove();
                continue;
            }

            // Tile destruction runs while holding the city's lock as well as this instance's lock.
            synchronized (city) {
                for (int x = tileX - 2; x <= tileX + 2; x++) {
                    for (int y = tileY - 2; y <= tileY + 2; y++) {
                        // The random factor chaos in [1, 2) makes the damage shape ragged. The
                        // centre (distance 0) and the four orthogonal neighbours (distance 1) are
                        // always hit. Diagonals (about 1.414) are hit only when chaos ≤ 1.414, and
                        // tiles at distance 2 only when chaos is exactly 1; farther tiles are
                        // never hit.
                        float relMagn = (float) Math.sqrt((x - tileX) * (x - tileX) + (y - tileY) * (y - tileY));
                        float chaos = 1 + Resources.RND.nextFloat();
                        if (relMagn * chaos > 2) {
                            continue;
                        }

                        if (city.isValid(x, y)) {
                            Building building = city.getTile(x, y).building;
                            // The destroy sound plays only for unlocked, destroyable buildings,
                            // but modifier.destroy is still called for every in-range tile.
                            if (building != null && !building.isLocked() && building.draft.destroyable) {
                                DefaultSoundManager soundManager = (DefaultSoundManager) city.components[15];
                                soundManager.playOnce(Resources.SOUND_DESTROY, SoundType.GAME, new BuildingSoundSource(city, building));
                            }

                            modifier.destroy(x, y, false);
                        }

                    }
                }
            }
        }

    }

    /**
     * Per-tornado state. The trajectory comes from startX/startY, speed and acc; x, y and alpha
     * are rewritten by draw, and invalid marks a removed tornado for its sound source and for
     * save.
     */
    private final class Tornado {
        public float x;
        public float y;
        public float alpha;
        public float accX;
        public float accY;
        public long issueDay;
        public long endDay;
        public float startX;
        public float startY;
        public float speedX;
        public float speedY;
        public int timeShift;
        public boolean invalid;
    }
}
