/*
 * Plays background music for the current music type, choosing a random track resource from those
 * registered for that type with addType. changeMusic is the one place that starts or stops
 * playback. It stops when paused, when the type has no tracks or when the music setting is off.
 * Otherwise it starts a random track whose completion calls changeMusic again, so tracks follow
 * one another. setContext must run before playback, because playTape builds players from that
 * context.
 */
package info.zenromex.theotown.theotownmod.resources;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MusicBox
{
    private static MusicBox box;

    private Context context;
    /**
     * Maps a music type to the raw resource ids of its tracks. A type may hold the same id more
     * than once, which raises that track's chance of being picked.
     */
    private Map<Integer, List<Integer>> tapes;
    private MediaPlayer player;
    private int sessionId;
    private static float VOLUME = 0.5f;

    public static int TYPE_NONE = 0;
    public static int TYPE_GAME = 2;

    private int currentType;

    /**
     * Set by onPause. While it is true, changeMusic only releases the player, so no call starts
     * music until onResume clears it.
     */
    private boolean pause;

    private MusicBox()
    {
        currentType = TYPE_NONE;
        tapes = new HashMap<>();
        pause = false;
    }

    private void deinitPlayer()
    {
        if(player != null)
        {
            player.release();
            player = null;
        }
    }

    public static MusicBox getInstance()
    {
        if(box == null)
            box = new MusicBox();
        return box;
    }

    private synchronized boolean isPlaying()
    {
        return player != null && player.isPlaying();
    }

    /**
     * Always releases the current player first, and id -1 just leaves player null. On API 21 and
     * later the attributes mark the sound as game music in the session from setContext. If
     * MediaPlayer.create fails it returns null, so playback stays off until the next update
     * retries through changeMusic.
     */
    private synchronized void playTape(int id)
    {
        deinitPlayer();
        if(id != -1)
        {
            if(Build.VERSION.SDK_INT >= 21)
            {
                AudioAttributes.Builder builder = new AudioAttributes.Builder();
                builder.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC);
                builder.setUsage(AudioAttributes.USAGE_GAME);
                player = MediaPlayer.create(context, id, builder.build(), sessionId);
            }
            else
                player = MediaPlayer.create(context, id);
            if(player != null)
            {
                player.setVolume(VOLUME, VOLUME);
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                {
                    @Override
                    public void onCompletion(MediaPlayer mp)
                    {
                        changeMusic();
                    }
                });
                player.start();
            }
        }
    }

    public final synchronized void addType(int type, int tape)
    {
        List<Integer> list;
        if(tapes.containsKey(type))
        {
            list = tapes.get(type);
        }
        else
        {
            list = new ArrayList<>();
            tapes.put(type, list);
        }
        list.add(tape);
    }

    public final synchronized void changeMusic()
    {
        if(pause)
        {
            deinitPlayer();
        }
        else
        {
            List<Integer> list = tapes.get(currentType);
            // Example: three tracks for the current type give nextInt(3), so each is equally
            // likely; an empty or missing list, or music switched off, passes -1 and stops
            // playback.
            playTape(list != null && !list.isEmpty() && Settings.music ? list.get(Resources.RND.nextInt(list.size())) : -1);
        }
    }

    public final synchronized void onPause()
    {
        pause = true;
        deinitPlayer();
    }

    public final synchronized void onResume()
    {
        pause = false;
        changeMusic();
    }

    public final synchronized void selectType(int type)
    {
        // Selecting the type that is already playing keeps the current track running; a new type,
        // or no track playing, triggers a new pick.
        if(type != currentType || !isPlaying())
        {
            currentType = type;
            changeMusic();
        }
    }

    public final synchronized void setContext(Context context)
    {
        this.context = context;
        if(Build.VERSION.SDK_INT >= 21)
        {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            sessionId = audioManager.generateAudioSessionId();
        }
    }

    /**
     * When called repeatedly, it restarts music after the setting is switched on or a player
     * failed to start, and releases the player once the setting is switched off.
     */
    public final synchronized void update()
    {
        if(!isPlaying() && Settings.music)
            changeMusic();
        else if(isPlaying() && !Settings.music)
            deinitPlayer();
    }
}
