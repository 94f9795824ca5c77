/*
 * Runs at most one earthquake at a time, started only at a chosen tile, since the random issue
 * always declines. Each quake gets a random fault line through its centre and plays a looping
 * sound near the centre until update marks it invalid. Over four game days update runs a
 * destruction round roughly once per day that has passed, knocking out tiles close to the fault
 * line within the fault's radius. No quake is saved, and load reads past every field it meets.
 */
package info.zenromex.theotown.theotownmod.components.disaster;

import info.zenromex.theotown.theotownmod.components.DefaultSoundManager;
import info.zenromex.theotown.theotownmod.components.soundsource.AbstractTileSoundSource;
import info.zenromex.theotown.theotownmod.components.soundsource.BuildingSoundSource;
import info.zenromex.theotown.theotownmod.map.components.Catastrophe;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.map.components.Disaster;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.resources.Settings;
import info.zenromex.theotown.theotownmod.resources.SoundType;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;
import info.zenromex.theotown.theotownmod.util.json.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EarthQuakeDisaster extends Disaster {
    /**
     * One running quake: the day it began, its centre tile, the fault vector, the rounds of
     * destruction already run, and a flag that stops its sound.
     */
    final class Quake {
        long issueDay;
        int x, y;
        float dx, dy;
        int destructionCount;
        boolean invalid;
    }

    private final List<Quake> quakes;

    public EarthQuakeDisaster() {
        quakes = new ArrayList<Quake>();
    }

    @Override
    public final boolean isAutoEnabled() {
        return Settings.disasterEarthquake;
    }

    @Override
    public final boolean issue() {
        return false;
    }

    @Override
    public final synchronized boolean issue(int x, int y) {
        // A second quake is refused while one is still in the list.
        if (isActive())
            return false;

        Quake q = new Quake();
        q.issueDay = date.getAbsoluteDay();
        q.x = x;
        q.y = y;
        // Random direction and length of the fault line
        float alpha = 2 * (float) Math.PI * Resources.RND.nextFloat();
        // The fault length r lies between 5 and 15 tiles, and (dx, dy) is a vector of that length
        // at a random angle.
        float r = 5 + 10 * Resources.RND.nextFloat();
        q.dx = (float) Math.cos(alpha) * r;
        q.dy = (float) Math.sin(alpha) * r;
        q.destructionCount = 0;
        synchronized (quakes) {
            quakes.add(q);
            ((DefaultSoundManager) city.components[15]).playLoop(
                    Resources.SOUND_EARTHQUAKE, SoundType.GAME, new AbstractTileSoundSource(city) {
                        @Override
                        public int getTileWidth() {
                            return 5;
                        }

                        @Override
                        public int getTileHeight() {
                            return 5;
                        }

                        @Override
                        public float getTileX() {
                            return q.x - 2;
                        }

                        @Override
                        public float getTileY() {
                            return q.y - 2;
                        }

                        @Override
                        protected boolean isValid() {
                            return !q.invalid;
                        }
                    });
        }
        ((Catastrophe) city.components[CityComponent.TYPE_CATASTROPHE])
                .issueQuake();
        return true;
    }

    @Override
    public final void load(JsonReader in) throws IOException {
        // Every field is skipped, so the reader moves past this object without restoring any
        // quake.
        while (in.hasNext()) {
            switch (in.nextName()) {
            default:
                in.skipValue();
                break;
            }
        }
    }

    @Override
    public final void save(JsonWriter out) throws IOException {

    }

    @Override
    public final synchronized boolean isActive() {
        return !quakes.isEmpty();
    }

    @Override
    public final synchronized void update() {
        long current = date.getAbsoluteDay();
        // currentFull adds the fraction of the current day, so progress grows smoothly and not
        // just on day changes.
        float currentFull = current + date.getDayPart();
        Iterator<Quake> itr = quakes.iterator();
        while (itr.hasNext()) {
            Quake q = itr.next();
            // d is the quake's progress over four days and nd the number of days elapsed; a quake
            // issued on day 10 and checked at day 12.5 has d = 0.625 and nd = 2.5.
            float d = (currentFull - q.issueDay) / 4f;
            float nd = 4 * d;
            // After four days the quake ends, and setting invalid before removal lets its sound
            // source stop.
            if (d >= 1) {
                q.invalid = true;
                itr.remove();
            } else if (nd > q.destructionCount) {
                synchronized (city) {
                    float r = (float) Math.sqrt(q.dx * q.dx + q.dy * q.dy);
                    int ra = (int) Math.ceil(r);
                    for (int tx = q.x - ra; tx <= q.x + ra; tx++)
                        for (int ty = q.y - ra; ty <= q.y + ra; ty++) {
                            if (!city.isValid(tx, ty))
                                continue;
                            int lx = tx - q.x;
                            int ly = ty - q.y;
                            // Only tiles inside the circle of radius r around the centre are
                            // considered.
                            if ((float) Math.sqrt(lx * lx + ly * ly) <= r) {
                                // Distance of the tile to the fault line
                                float dist = Math.abs(lx * (-q.dy / r) + ly * (q.dx / r));
                                float x = Resources.RND.nextFloat();
                                x *= x;
                                // Squaring the random value favours narrow bands: the band is at
                                // most 0.1·r wide, and with r = 10 and a draw of 0.5 a tile is hit
                                // only if it is within 0.25 tiles of the line.
                                if (dist <= x * r * 0.1f) {
                                    Building b = city.getTile(tx, ty).building;
                                    // The destruction sound plays only for destroyable, unlocked
                                    // buildings, yet the tile is handed to destroy whatever it
                                    // holds.
                                    if (b != null && !b.isLocked() && b.draft.destroyable)
                                        ((DefaultSoundManager) city.components[15])
                                                .playOnce(Resources.SOUND_DESTROY, SoundType.GAME,
                                                        new BuildingSoundSource(city, b));
                                    modifier.destroy(tx, ty, false);
                                }
                            }
                        }
                }
                q.destructionCount++;
            }
        }
    }
}
