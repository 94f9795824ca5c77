/*
 * Keeps a fixed set of disaster objects, each stored with a save tag, and binds every one of them
 * to the city when built. The loading constructor matches saved names against these tags. A cyclic
 * worker updates each disaster and records the last day a non-silent one was active. When
 * catastrophes are enabled, it tries to start an automatic disaster, with runs and days spaced
 * apart. Flash and quake effects are stamped with the date's animation time; drawAfter fades
 * flashes over 4000 units and update shakes the view over 8000.
 */
package info.zenromex.theotown.theotownmod.components;

import info.zenromex.theotown.theotownmod.components.disaster.CrimeDisaster;
import info.zenromex.theotown.theotownmod.components.disaster.EarthQuakeDisaster;
import info.zenromex.theotown.theotownmod.components.disaster.FireDisaster;
import info.zenromex.theotown.theotownmod.components.disaster.FloodingDisaster;
import info.zenromex.theotown.theotownmod.components.disaster.IllnessDisaster;
import info.zenromex.theotown.theotownmod.components.disaster.MeteoriteDisaster;
import info.zenromex.theotown.theotownmod.components.disaster.NuclearPlantDisaster;
import info.zenromex.theotown.theotownmod.components.disaster.NukeDisaster;
import info.zenromex.theotown.theotownmod.components.disaster.RiotDisaster;
import info.zenromex.theotown.theotownmod.components.disaster.TornadoDisaster;
import info.zenromex.theotown.theotownmod.components.disaster.UfoDisaster;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.components.Catastrophe;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.map.components.Date;
import info.zenromex.theotown.theotownmod.map.components.Disaster;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.resources.Settings;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.stapel2d.util.CyclicWorker;
import info.zenromex.theotown.theotownmod.tutorial.Tutorial;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class DefaultCatastrophe extends Catastrophe {

	/**
	 * disasters and disasterTags are parallel lists where index i of one belongs to index i of the
	 * other; registerDisaster keeps them aligned and the loading constructor depends on that.
	 */
	public List<Disaster> disasters = new ArrayList<Disaster>();
	public List<String> disasterTags = new ArrayList<String>();
	/**
	 * Keyed by exact runtime class, so getDisaster finds an entry only when asked with the
	 * concrete class.
	 */
	private Map<Class<? extends Disaster>, Disaster> classToDisaster = new HashMap<Class<? extends Disaster>, Disaster>();
	private List<Flash> flashs = new ArrayList<Flash>();
	private List<Quake> quakes = new ArrayList<Quake>();
	private FireDisaster fireDisaster = new FireDisaster();
	private MeteoriteDisaster meteoriteDisaster;
	private EarthQuakeDisaster earthQuakeDisaster;
	private NukeDisaster nukeDisaster;
	private TornadoDisaster tornadoDisaster;
	private NuclearPlantDisaster nuclearPlantDisaster;
	private IllnessDisaster illnessDisaster;
	private FloodingDisaster floodingDisaster;
	private RiotDisaster riotDisaster;
	private CrimeDisaster crimeDisaster;
	private UfoDisaster ufoDisaster;

	/**
	 * Absolute day on which a non-silent disaster was last seen active; saved under "last
	 * disaster" and used to space automatic disasters apart.
	 */
	public long lastDisaster;

	/**
	 * Registration order becomes the order of updating, drawing and automatic issuing, so fire is
	 * the first disaster tried when one is picked automatically.
	 */
	public DefaultCatastrophe(City city) {
		registerDisaster(fireDisaster, "fire");
		meteoriteDisaster = new MeteoriteDisaster();
		registerDisaster(meteoriteDisaster, "meteor");
		earthQuakeDisaster = new EarthQuakeDisaster();
		registerDisaster(earthQuakeDisaster, "earthquake");
		nukeDisaster = new NukeDisaster();
		registerDisaster(nukeDisaster, "nuke");
		tornadoDisaster = new TornadoDisaster();
		registerDisaster(tornadoDisaster, "tornado");
		nuclearPlantDisaster = new NuclearPlantDisaster();
		registerDisaster(nuclearPlantDisaster, "nuclear plant");
		illnessDisaster = new IllnessDisaster();
		registerDisaster(illnessDisaster, "illness");
		floodingDisaster = new FloodingDisaster();
		registerDisaster(floodingDisaster, "flooding");
		riotDisaster = new RiotDisaster();
		registerDisaster(riotDisaster, "riot");
		crimeDisaster = new CrimeDisaster();
		registerDisaster(crimeDisaster, "crime");
		ufoDisaster = new UfoDisaster();
		registerDisaster(ufoDisaster, "ufo");

		for (Disaster disaster : disasters) {
			disaster.bind(city);
		}
	}

	/**
	 * The default set is built first, so names that are missing from the save leave those
	 * disasters in their fresh state.
	 */
	public DefaultCatastrophe(City city, JsonReader reader) throws IOException {
		this(city);
		while (reader.hasNext()) {
			String string = reader.nextName();
			// Setting string to null both ends the search and marks the name as handled, so the
			// switch below skips it.
			for (int i = 0; i < disasters.size() && string != null; i++) {
				if (string.equals(disasterTags.get(i))) {
					Disaster disaster = disasters.get(i);
					// Each disaster's state is a nested object; wrapping load in begin and end
					// keeps the reader in step for the next name.
					reader.beginObject();
					disaster.load(reader);
					reader.endObject();
					string = null;
				}
			}
			if (string != null) {
				switch (string) {
				case "last disaster":
					lastDisaster = reader.nextLong();
					break;
				default:
					// Unknown names are skipped so that extra entries do not stop loading.
					reader.skipValue();
				}
			}
		}
	}

	private void registerDisaster(Disaster disaster, String tag) {
		disasters.add(disaster);
		disasterTags.add(tag);
		// A second disaster of the same class would replace this map entry while both stay in the
		// lists.
		classToDisaster.put(disaster.getClass(), disaster);
	}

	@Override
	public final void bind(final City city) {
		super.bind(city);
		
		addWorker(new CyclicWorker(new Runnable() {
			// Counts worker runs since the last automatic attempt; it lives in this runnable only.
			private int counter = 0;
			
			@Override
			public final void run() {
				Date date = (Date) city.components[CityComponent.TYPE_DATE];
				long absoluteDay = date.getAbsoluteDay();
				for (Disaster disaster : disasters) {
					// The city's monitor is taken around each disaster's update in turn, not
					// around the whole loop.
					synchronized (city) {
						disaster.update();
						if (!disaster.isSilent() && disaster.isActive())
							lastDisaster = absoluteDay;
					}
				}
				if (Settings.catastrophes && Tutorial.isVisible(Tutorial.FLAG_CATASTROPHE)) {
					// Needs at least 13 runs and 13 days since the last disaster: with
					// lastDisaster 100, day 112 gives 12 and nothing happens, while day 113 tries.
					// The counter resets on any attempt, even if no disaster issues.
					if (counter >= 13 && (absoluteDay - lastDisaster) >= 13) {
						counter = 0;

						for (Disaster disaster : disasters) {
							if (disaster.isAutoEnabled()) {
								// issue returning false passes the turn to the next auto-enabled
								// disaster; the first true ends the search.
								if (disaster.issue())
									break;
							}
						}
					}
				}
				// Increments on every run, even while catastrophes are off, so it may already be
				// past 13 when they are switched on.
				counter++;
			}
		}));
	}

	@Override
	public final synchronized void drawAfter(Engine graphics) {
		// No disaster animations at low level of detail
		if (city.lod.noBackground)
			return;
		
		for (Disaster disaster : disasters)
			disaster.draw(graphics);

		int elapsed = ((Date) city.components[CityComponent.TYPE_DATE]).getAnimationTime();

		Iterator<Flash> iter = flashs.iterator();
		while (iter.hasNext()) {
			Flash flash = iter.next();
			// f is the flash's elapsed fraction of 4000 animation units; at 1 it is removed.
			float f = (elapsed - flash.issueTime) / 4000f;
			if (f >= 1) {
				iter.remove();
				continue;
			}
			// Screen size in world units, so the overlay covers the whole view from the origin.
			int w = Math.round(graphics.calculatedWidth / graphics.scaleX);
			int h = Math.round(graphics.calculatedHeight / graphics.scaleY);
			// At f=0 the curve gives 1.1·255≈280, clamped to 255; at f=0.5 it gives
			// 1.1·0.607·0.5·255≈85; it falls to 0 as f reaches 1.
			int alpha = (int) Math.min(255f * (1.1f * (float) Math.exp(-f) * (1 - f)), 255f);

			graphics.setColor(Colors.WHITE);
			graphics.setTransparency(alpha);
			graphics.setAdditive(255);
			graphics.drawImage(Resources.IMAGE_WORLD, 0, 0, w, h, Resources.FRAME_RECT);
			graphics.setAdditive(0);
		}

	}

	public final <T> T getDisaster(Class<T> clazz) {
		// Unchecked cast; returns null when no disaster of exactly that class is registered.
		return (T) classToDisaster.get(clazz);
	}

	@Override
	public final List<Disaster> getDisasters() {
		return disasters;
	}

	/**
	 * Same test the worker uses to stamp lastDisaster.
	 */
	public final boolean isActive() {
		for (Disaster disaster : disasters) {
			if (!disaster.isSilent() && disaster.isActive()) {
				return true;
			}
		}
		return false;
	}

	public final synchronized void issueDisaster(Class<? extends Disaster> clazz, int x, int y) {
		for (Disaster disaster : disasters) {
			// Exact class equality, so a superclass argument matches nothing and ends in the
			// exception below.
			if (disaster.getClass().equals(clazz)) {
				disaster.issue(x, y);
				return;
			}
		}
		throw new IllegalArgumentException("No disaster found of type " + clazz);
	}

	@Override
	public final synchronized void issueFlash() {
		Flash flash = new Flash();
		// Using animation time ties the fade to game speed, and it stops while the date is paused.
		flash.issueTime = ((Date) city.components[CityComponent.TYPE_DATE]).getAnimationTime();
		flashs.add(flash);
	}

	@Override
	public final synchronized void issueQuake() {
		Quake quake = new Quake();
		quake.issueTime = ((Date) city.components[CityComponent.TYPE_DATE]).getAnimationTime();
		quakes.add(quake);
	}

	@Override
	public final void prepare() {
		super.prepare();
		for (Disaster disaster : disasters) {
			disaster.prepare();
		}
	}

	@Override
	public final synchronized void update() {
		// Reads DefaultDate fields directly, so the city's date component must be a DefaultDate.
		DefaultDate date = ((DefaultDate) city.components[CityComponent.TYPE_DATE]);
		int elapsed = date.animationTime;
		// Speed 2 pauses the date, and during it quakes neither shake nor expire.
		if (date.speed != 2) {
			Iterator<Quake> iter = quakes.iterator();
			while (iter.hasNext()) {
				Quake quake = iter.next();
				float f = (elapsed - quake.issueTime) / 8000f;
				if (f >= 1) {
					iter.remove();
					continue;
				}
				float shiftX = city.iso.absShiftX;
				float shiftY = city.iso.absShiftY;
				float scaleX = city.iso.absScaleX;
				float scaleY = city.iso.absScaleY;
				// Parabola that is 0 at f=0 and f=1 and peaks at 2 when f=0.5.
				float factor = 2f * (1 - 4f * (f - 0.5f) * (f - 0.5f));
				// 80π·f makes 40 full sine/cosine cycles over the quake; at f=0.5 the offset is
				// (0, 2·scaleY). The offset is added to the current shift on each call.
				city.iso.setAbsShift((float) (shiftX + scaleX * factor * Math.sin((float) (80 * Math.PI) * f)),
						(float) (shiftY + scaleY * factor * Math.cos((float) (80 * Math.PI) * f)));
			}
		}
	}

	private final class Flash {
		int issueTime;
	}

	private final class Quake {
		int issueTime;
	}

}
