/*
 * Simulates rain from a clock and draws and plays it each frame. update advances the clock by the
 * date's animation delta unless it is locked, and getRain turns the clock into a signed rain
 * amount shared by drawing and sound. drawAfter gives a warm tint when rain is not positive, and
 * otherwise calls drawDownfall for fog, darkness, thunder flashes and rain layers, playing thunder
 * when a flash is drawn. update also keeps one looping rain sound whose volume follows getRain.
 */
package info.zenromex.theotown.theotownmod.components;

import info.zenromex.theotown.theotownmod.components.DefaultSoundManager.SoundSource;
import info.zenromex.theotown.theotownmod.draft.AnimationDraft;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.map.components.Date;
import info.zenromex.theotown.theotownmod.map.components.LODController;
import info.zenromex.theotown.theotownmod.map.components.Weather;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.resources.Settings;
import info.zenromex.theotown.theotownmod.resources.SoundType;
import info.zenromex.theotown.theotownmod.resources.WinterManager;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;

import java.io.IOException;

public final class DefaultWeather extends Weather {
	/**
	 * Loaded once at class initialisation. Its first frame textures all three fog layers.
	 */
	private static final AnimationDraft fogDraft = (AnimationDraft) Drafts.ALL.get("$anim_weather_fog00");
	
	/**
	 * Weather clock driving getRain. update never leaves it negative.
	 */
	public int time;
	public boolean timeLocked;
	/**
	 * The current rain loop. The loop's isValid compares itself against this field.
	 */
	private SoundSource soundSource;
	
	public DefaultWeather() {}

	/**
	 * Reads "time" and "locked" from an object the caller has already opened, skipping other keys.
	 */
	public DefaultWeather(JsonReader reader) throws IOException {
		while (reader.hasNext()) {
			switch (reader.nextName()) {
			case "time":
				time = reader.nextInt();
				break;
			case "locked":
				timeLocked = reader.nextBoolean();
				break;
			default:
				reader.skipValue();
				break;
			}
		}
	}
	
	public static boolean drawDownfall(Engine engine, int time, float x, float y, float visibility, float darkness) {
		// At visibility 0 or less nothing is drawn and no thunder is reported. Values above 1 are
		// capped.
		if (visibility <= 0) {
			return false;
		}
		
		if (visibility > 1) {
			visibility = 1;
		}
		
		float scaleX = engine.scaleX;
		float scaleY = engine.scaleY;
		int w = engine.calculatedWidth;
		int h = engine.calculatedHeight;
		// The scroll offset grows by 1 for every 50 time units.
		float t = 4f * time / 200f;
		boolean thunder = false;
		
		engine.setColor(Colors.WHITE);
		engine.setTransparency((int) (60 * visibility));
		// Three fog layers at scales 16, 12 and 8 scroll at 0.3, 0.4 and 0.5 of the offset, with
		// alpha up to 60.
		engine.setScale(16 * scaleX, 16 * scaleY);
		engine.drawTiled(Resources.IMAGE_WORLD, x + t * 0.3f * scaleX, y, fogDraft.frames[0], w, h);
		engine.setScale(12 * scaleX, 12 * scaleY);
		engine.drawTiled(Resources.IMAGE_WORLD, x + t * 0.4f * scaleX, y, fogDraft.frames[0], w, h);
		engine.setScale(8 * scaleX, 8 * scaleY);
		engine.drawTiled(Resources.IMAGE_WORLD, x + t * 0.5f * scaleX, y, fogDraft.frames[0], w, h);
		engine.setScale(1, 1);
		
		if (darkness > 0) {
			// The black overlay reaches alpha 128 at darkness 1. A flash also needs darkness above
			// 0.5, and then fires on about 5% of calls.
			engine.setTransparency(Math.round(255f * darkness * 0.5f));
			engine.setColor(Colors.BLACK);
			engine.drawImage(Resources.IMAGE_WORLD, 0, 0, w, h, Resources.FRAME_RECT);
			
			if (darkness > 0.5f && Resources.RND.nextFloat() < 0.05f) {
				engine.setAdditive(255);
				engine.setColor(Colors.WHITE);
				engine.drawImage(Resources.IMAGE_WORLD, 0, 0, w, h, Resources.FRAME_RECT);
				engine.setAdditive(0);
				thunder = true;
			}
		}
		
		engine.setTransparency((int) (255 * visibility));
		engine.setColor(Colors.WHITE);
		
		if (WinterManager.isWinter()) {
			// Winter slows the two downfall layers to a quarter of their speed.
			t *= 0.25f;
		}
		
		engine.drawTiled(Resources.IMAGE_WORLD, x + t + 7, y + 1.5f * t, Resources.FRAME_RAIN, w, h);
		engine.drawTiled(Resources.IMAGE_WORLD, x + 1.5f * t, y + 2.625f * t, Resources.FRAME_RAIN + 1, w, h);
		engine.setColor(Colors.WHITE);
		// Restores the caller's scale, which the fog pass left at 1, along with full opacity and
		// white.
		engine.setScale(scaleX, scaleY);
		engine.setTransparency(255);
		return thunder;
	}
	
	private float getRain() {
		// The cosine term spans -4 to 0 and the sine term -1.2 to 1.2, so the result lies in about
		// -5.2 to 1.2. At time 0 it is 0.
		return (float) (2.0 * (Math.cos(time / 33000f) - 1.0) + 1.2 * Math.sin(time / 12000f));
	}
	
	@Override
	public final void drawAfter(Engine engine) {
		LODController lod = city.lod;
		// Draws only with the weather setting on and when the level-of-detail state allows a
		// background at scale -2 or more.
		boolean rendering = Settings.weather && !lod.alwaysTrue && !lod.noBackground && lod.scale >= -2;
		if (rendering) {
			// The modulo keeps the scroll offset bounded, while rain strength uses the weather
			// clock instead.
			int animationTime = ((Date) city.components[CityComponent.TYPE_DATE]).getAnimationTime() % 1000000;
			float rain = getRain();
			if (rain <= 0) {
				// For example, rain -4 gives whiteness 0.1, which becomes an additive warm overlay
				// of alpha 26.
				float whiteness = -rain * 0.025f;
				if (whiteness > 1) {
					whiteness = 1;
				}
				
				float scaleX = engine.scaleX;
				float scaleY = engine.scaleY;
				
				engine.setScale(1, 1);
				engine.setColor(255, 230, 180);
				engine.setAdditive(255);
				engine.setTransparency(Math.round(255f * whiteness));
				engine.drawImage(Resources.IMAGE_WORLD, 0, 0, engine.calculatedWidth, engine.calculatedHeight, Resources.FRAME_RECT);
				engine.setTransparency(255);
				engine.setAdditive(0);
				engine.setColor(Colors.WHITE);
				engine.setScale(scaleX, scaleY);
			} else {
				// Darkness grows only past rain 1. Rain 1.1 gives 0.5 and the top value 1.2 gives
				// 1.0, so thunder needs rain above 1.1.
				float darkness = Math.max(5 * (rain - 1), 0);
				float visibility = rain > 1 ? 1 : rain;
				
				// Anchors the textures to the isometric view shift so they move with the map.
				float x = city.iso.absShiftX * city.iso.absScaleX;
				float y = city.iso.absShiftY * city.iso.absScaleY;
				
				// The thunder source always reports valid and has nothing to update per frame.
				if (drawDownfall(engine, animationTime, x, y, visibility, darkness)) {
					((DefaultSoundManager) city.components[15]).playOnce(Resources.SOUND_THUNDER, SoundType.WEATHER, new SoundSource() {

						@Override
						protected final boolean isValid() {
							return true;
						}

						@Override
						protected final void update() {
						}

					});
				}
			}
		}
	}
	
	@Override
	public final void update() {
		super.update();
		
		if (!timeLocked) {
			// The clock moves only while unlocked, and a negative delta cannot take it below 0.
			time += ((Date) city.components[CityComponent.TYPE_DATE]).getAnimationTimeDelta();
			if (time < 0) {
				time = 0;
			}
		}
		
		float rain = getRain();
		// Starts at most one loop per rainy period, because a set field blocks a new one. Rain of
		// exactly 0 neither starts nor clears the loop.
		if (rain > 0 && soundSource == null && Settings.weather) {
			soundSource = new SoundSource() {
				
				@Override
				protected final boolean isValid() {
					// The loop turns invalid once the field points elsewhere or weather is
					// switched off.
					return DefaultWeather.this.soundSource == this && Settings.weather;
				}
				
				@Override
				protected final void update() {
					// Volume is the rain value clamped to the range 0 to 1.
					float volume = Math.max(Math.min(DefaultWeather.this.getRain(), 1), 0);
					if (stream != null)
						stream.setVolume(volume, volume);
				}
			};
			((DefaultSoundManager) city.components[15]).playLoop(Resources.SOUND_RAIN, SoundType.WEATHER, soundSource);
		} else if (soundSource != null && (rain < 0 || !soundSource.isValid())) {
			// Clearing the field makes the old loop's isValid false and lets a later rainy update
			// start a fresh one.
			soundSource = null;
		}
	}
}
