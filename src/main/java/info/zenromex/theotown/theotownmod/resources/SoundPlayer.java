/*
 * Wraps a SoundPool that is dropped on pause and rebuilt on resume. Sounds are registered once
 * with loadSound(), which returns a stable index, and the returned index stays valid across pause
 * and resume. The actual pool loading runs on background threads, which write the pool's sound IDs
 * into loadedSoundIDs under the player's lock. play() turns an index into a SoundStream, whose
 * volume is always scaled by the SoundType's volume.
 */
package info.zenromex.theotown.theotownmod.resources;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import info.zenromex.theotown.theotownmod.stapel2d.util.IntList;

import java.util.ArrayList;
import java.util.List;

public final class SoundPlayer
{
	public Context context;
	SoundPool soundPool;
	/**
	 * soundList, soundPathList and loadedSoundIDs are parallel lists indexed by the value
	 * loadSound() returns; a null path means the sound comes from the resource id.
	 */
	private IntList soundList;
	private List<String> soundPathList;
	IntList loadedSoundIDs;

	public static SoundPlayer instance;

	public SoundPlayer(Context context)
	{
		this.context = context;
		soundList = new IntList();
		soundPathList = new ArrayList<String>();
		loadedSoundIDs = new IntList();
	}

	/**
	 * Registers the sound even while paused, so onResume() can load it later; the pool ID slot
	 * starts at 0 until a background load fills it.
	 */
	public synchronized int loadSound(final int resID, final String path)
	{
		soundList.add(resID);
		soundPathList.add(path);
		loadedSoundIDs.add(0);
		if (soundPool != null)
		{
			// Captured before the thread starts, because another loadSound() call could change the
			// size before the thread runs.
			final int index = soundList.size - 1;
			new Thread(new Runnable()
			{
				public void run()
				{
					// Reads the field again in the thread, so a pause that ran in the meantime
					// skips the load.
					SoundPool pool = soundPool;
					if (pool == null)
						return;
					int loadedID;
					if (path == null)
						loadedID = pool.load(context, resID, 1);
					else
						loadedID = pool.load(path, 1);
					synchronized (SoundPlayer.this)
					{
						loadedSoundIDs.data[index] = loadedID;
					}
				}
			}).start();
		}
		return soundList.size - 1;
	}

	@SuppressWarnings("deprecation")
	public synchronized void onPause()
	{
		// Clearing the field first makes play() return null and makes pending loader threads skip;
		// the old pool is released on a separate thread.
		final SoundPool oldSoundPool = soundPool;
		soundPool = null;
		new Thread(new Runnable()
		{
			public void run()
			{
				oldSoundPool.release();
			}
		}).start();
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public synchronized void onResume()
	{
		// API 21 and later use the builder with game-usage audio attributes; older versions use
		// the deprecated constructor on the music stream. Both allow 32 streams.
		if (Build.VERSION.SDK_INT >= 21)
			soundPool = new SoundPool.Builder().setMaxStreams(32).setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build()).build();
		else
			soundPool = new SoundPool(32, AudioManager.STREAM_MUSIC, 1);
		// Old pool IDs are meaningless in the new pool, so every slot is reset before the reloads
		// start.
		for (int i = 0; i < soundList.size; i++)
			loadedSoundIDs.data[i] = 0;
		for (int i = 0; i < soundList.size; i++)
		{
			final int soundID = soundList.data[i];
			final String path = soundPathList.get(i);
			final int index = i;
			new Thread(new Runnable()
			{
				public void run()
				{
					SoundPool pool = soundPool;
					if (pool != null)
					{
						int loadedID;
						if (path == null)
							loadedID = pool.load(context, soundID, 1);
						else
							loadedID = pool.load(path, 1);
						synchronized (SoundPlayer.this)
						{
							loadedSoundIDs.data[index] = loadedID;
						}
					}
				}
			}).start();
		}
	}

	public synchronized SoundStream play(int index, SoundType type)
	{
		return play(index, type, 0, 1f);
	}

	/**
	 * Returns null while paused. Until a sound's background load finishes, its slot still holds 0,
	 * and the pool is asked to play that 0.
	 */
	public synchronized SoundStream play(int index, SoundType type, int loop, float rate)
	{
		if (soundPool == null)
			return null;

		float volume = type.getVolume();
		int streamID = -1;
		// A negative index plays nothing and returns a stream with id -1, which setVolume() and
		// stop() skip.
		if (index >= 0)
			streamID = soundPool.play(loadedSoundIDs.data[index], volume, volume, 0, loop, rate);
		return new SoundStream(streamID, type);
	}

	public final class SoundStream
	{
		public int id;
		private SoundType type;
		public float volumeLeft;
		public float volumeRight;

		public SoundStream(int id, SoundType type)
		{
			this.id = id;
			this.type = type;
		}

		/**
		 * Arguments are relative to the SoundType volume: with a type volume of 0.5 and left 0.8,
		 * the pool gets 0.4 for the left channel. The raw arguments are what get stored.
		 */
		@SuppressWarnings("deprecation")
		public final void setVolume(float volumeLeft, float volumeRight)
		{
			float volume = type.getVolume();
			if (id >= 0)
				SoundPlayer.this.soundPool.setVolume(id, volume * volumeLeft, volume * volumeRight);

			this.volumeLeft = volumeLeft;
			this.volumeRight = volumeRight;
		}

		/**
		 * Does nothing while paused or for a stream that never started.
		 */
		@SuppressWarnings("deprecation")
		public final void stop()
		{
			if (soundPool != null && id >= 0)
			{
				soundPool.stop(id);
				id = 0;
			}
		}
	}
}
