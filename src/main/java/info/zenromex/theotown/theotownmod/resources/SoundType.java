package info.zenromex.theotown.theotownmod.resources;

/**
 * The sound groups that can be switched on and off separately in the settings.
 */
public enum SoundType {
	UI {
		@Override
		public float getVolume() {
			return Settings.soundUI ? 1f : 0f;
		}
	},
	GAME {
		@Override
		public float getVolume() {
			return Settings.soundGame ? 1f : 0f;
		}
	},
	WEATHER {
		@Override
		public float getVolume() {
			return Settings.soundWeather ? 1f : 0f;
		}
	};

	/**
	 * @return factor for the stream volume, 0 when the group is switched off
	 */
	public abstract float getVolume();
}
