/*
 * Mixes many looping sound emitters of the same sound into one played stream, and plays one-shot
 * sounds directly. playLoop groups sources by sound id into a CompoundSoundSource whose main
 * source carries the real id and plays it. Each update sets that stream's volume from the member
 * sources' volumes. The active flag, switched by pause and resume, decides whether new sounds
 * actually start. Every public entry point is synchronized on the manager, so the lists and map
 * are changed under one lock.
 */
package info.zenromex.theotown.theotownmod.components;

import info.zenromex.theotown.theotownmod.map.components.SoundManager;
import info.zenromex.theotown.theotownmod.resources.SoundPlayer;
import info.zenromex.theotown.theotownmod.resources.SoundType;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DefaultSoundManager extends SoundManager {
    private List<CompoundSoundSource> soundSources;
    /**
     * Index of the same CompoundSoundSource objects held in soundSources, keyed by sound id, so
     * one stream exists per looping sound.
     */
    private Map<Integer, CompoundSoundSource> idToSoundSource;
    private boolean active;

    public DefaultSoundManager() {
        this.soundSources = new ArrayList<>();
        this.idToSoundSource = new HashMap<>();
        this.active = false;
    }

    /**
     * Reads nothing: every value is skipped and the manager starts empty and inactive.
     */
    public DefaultSoundManager(JsonReader reader) throws IOException {
        this();

        while (reader.hasNext()) {
            reader.skipValue();
        }
    }

    @Override
    public final synchronized void pause() {
        this.active = false;
        for (CompoundSoundSource compoundSoundSource : soundSources) {
            compoundSoundSource.pause();
        }
    }

    public final synchronized void playLoop(int sound, SoundType type, SoundSource source) {
        // The member source gets id -1, while the main source holds the real id for the group.
        source.soundID = -1;
        source.type = type;
        source.loop = true;
        source.resume();
        if (idToSoundSource.containsKey(sound)) {
            CompoundSoundSource compoundSoundSource = idToSoundSource.get(sound);
            compoundSoundSource.soundSources.add(source);
        } else {
            CompoundSoundSource compoundSoundSource = new CompoundSoundSource(sound);
            idToSoundSource.put(sound, compoundSoundSource);
            soundSources.add(compoundSoundSource);
            compoundSoundSource.soundSources.add(source);
            compoundSoundSource.mainSource.soundID = sound;
            compoundSoundSource.mainSource.type = type;
            compoundSoundSource.mainSource.loop = true;
            // While inactive, a new group is only registered; resume starts it later.
            if (active)
                compoundSoundSource.mainSource.resume();
        }
    }

    public final synchronized void playOnce(int sound, SoundType type, SoundSource source) {
        // One-shot sounds requested while inactive are dropped, not queued.
        if (active) {
            source.soundID = sound;
            source.type = type;
            source.loop = false;
            source.resume();
        }
    }

    @Override
    public final synchronized void resume() {
        this.active = true;

        for (CompoundSoundSource compoundSoundSource : soundSources) {
            compoundSoundSource.resume();
        }
    }

    @Override
    public final synchronized void update() {
        super.update();

        for (int i = 0; i < soundSources.size(); i++) {
            CompoundSoundSource compoundSoundSource = soundSources.get(i);
            // A main stream whose id is not positive gets restarted; a null stream counts as
            // active here.
            boolean active = compoundSoundSource.mainSource.stream == null || compoundSoundSource.mainSource.stream.id > 0;
            if (!active)
                compoundSoundSource.resume();
            if (compoundSoundSource.mainSource.isValid())
                compoundSoundSource.mainSource.update();
            else {
                // A group with no valid member is stopped and removed from both the list and the
                // map. The i-- step keeps the loop from skipping the next group.
                compoundSoundSource.stop();
                soundSources.remove(i);
                idToSoundSource.remove(compoundSoundSource.soundId);
                i--;
            }
        }
    }

    private static final class CompoundSoundSource {
        List<SoundSource> soundSources;
        SoundSource mainSource;
        int soundId;

        CompoundSoundSource(int soundId) {
            this.soundSources = new ArrayList<>();
            this.soundId = soundId;
            this.mainSource = new SoundSource() {
                @Override
                public final float getStartRate() {
                    // The group plays at the start rate of its first member, or at the default
                    // rate when it has none.
                    return soundSources.isEmpty() ? super.getStartRate() : soundSources.get(0).getStartRate();
                }

                @Override
                public final boolean isValid() {
                    for (int i = 0; i < soundSources.size(); i++) {
                        if (soundSources.get(i).isValid())
                            return true;
                    }
                    return false;
                }

                @Override
                public final void update() {
                    if (stream == null)
                        return;

                    for (int i = 0; i < soundSources.size(); i++) {
                        SoundSource soundSource = soundSources.get(i);
                        if (soundSource.isValid())
                            soundSource.update();
                        else {
                            // Invalid members have their own streams stopped and are dropped from
                            // the group.
                            if (soundSource.stream != null)
                                soundSource.stream.stop();
                            soundSources.remove(i);
                            i--;
                        }
                    }

                    if (!soundSources.isEmpty()) {
                        float restVolLeft = 1;
                        float restVolRight = 1;
                        for (int i = 0; i < soundSources.size(); i++) {
                            SoundSource soundSource = soundSources.get(i);
                            if (soundSource.stream == null)
                                continue;
                            // Volumes combine as 1 minus the product of (1 minus each volume).
                            // Example: two members at 0.5 left give 1 - 0.25 = 0.75, so the result
                            // stays at or below 1 when each volume is in 0 to 1.
                            restVolLeft *= 1 - soundSource.stream.volumeLeft;
                            restVolRight *= 1 - soundSource.stream.volumeRight;
                        }
                        this.stream.setVolume(1 - restVolLeft, 1 - restVolRight);
                    } else {
                        this.stream.stop();
                    }
                }
            };
        }

        final void pause() {
            mainSource.pause();
        }

        final void resume() {
            mainSource.resume();
        }

        final void stop() {
            if (mainSource.stream != null)
                mainSource.stream.stop();
            soundSources.clear();
        }
    }

    /**
     * One emitter of sound. Subclasses decide when it is still valid and how update adjusts its
     * stream.
     */
    public static abstract class SoundSource {
        protected SoundPlayer.SoundStream stream;
        protected int soundID;
        protected boolean loop;
        protected SoundType type;

        protected abstract boolean isValid();
        protected abstract void update();

        protected float getStartRate() {
            return 1f;
        }

        protected final void pause() {
            if (stream != null)
                stream.stop();
        }

        /**
         * Stops any current stream before starting a new one, so one source never holds two
         * streams. A loop flag of true asks the player to repeat with -1. update runs at once so
         * the new stream gets its settings straight away.
         */
        protected final void resume() {
            if (stream != null)
                stream.stop();
            stream = SoundPlayer.instance.play(soundID, type, loop ? -1 : 0, getStartRate());
            update();
        }
    }
}
