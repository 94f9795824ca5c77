/*
 * Runs a UFO attack on the city: a ufo descends, shoots at a spot until it has burned it, flies to
 * random buildings, and after three attacks rises away. Rockets added through addRocket can hit a
 * ufo and make it crash into a crater. update() applies the day-based effects (tile destruction,
 * fires, crater, leaving for a new target) and removes entities flagged invalid, then depth-sorts
 * the ufos. draw() advances the smooth motion (flying, descending, rising, crashing, rocket
 * steering, explosions) and sets many of those flags and mode changes. Both read time through
 * fetchTime into shared fields; only the ufos are saved and loaded.
 */
package info.zenromex.theotown.theotownmod.components.disaster;

import info.zenromex.theotown.theotownmod.components.DefaultCatastrophe;
import info.zenromex.theotown.theotownmod.draft.AnimationDraft;
import info.zenromex.theotown.theotownmod.draft.BuildingDraft;
import info.zenromex.theotown.theotownmod.map.IsoConverter;
import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.components.Catastrophe;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.map.components.Date;
import info.zenromex.theotown.theotownmod.map.components.Disaster;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.util.Drawing;
import info.zenromex.theotown.theotownmod.util.Saveable;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;
import info.zenromex.theotown.theotownmod.util.json.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UfoDisaster extends Disaster {
	// Phases a ufo runs through
	private static final int MODE_START = 0;
	private static final int MODE_FLY = 1;
	private static final int MODE_SHOOT = 2;
	private static final int MODE_VANISH = 3;
	/**
	 * Entered only from draw, when a rocket explodes within range of a flying or shooting ufo;
	 * update turns it into a crater four days later.
	 */
	private static final int MODE_CRASH = 4;

	/**
	 * One persisted ufo: x and y are tile coordinates (issue spawns it at a tile centre), and
	 * height is its altitude, scaled by absScaleY and subtracted from the screen y when drawn.
	 */
	public static final class Ufo implements Saveable{
		public float x;
		public float y;
		public float height;
		int mode;
		float targetX;
		float targetY;
		float startX;
		float startY;
		private float speedX;
		private float speedY;
		/**
		 * Absolute day the current mode began; every phase's timing is measured from it, so each
		 * mode change resets it to the current day.
		 */
		long startDay;
		/**
		 * Counts finished shoot phases; on the third the ufo leaves instead of picking a new
		 * target.
		 */
		int attacks;
		/**
		 * Set when the ufo is finished; update removes it, and it is never saved, so a loaded ufo
		 * always starts valid.
		 */
		boolean invalid;
		@Override
		public final void save(JsonWriter json) throws IOException {
			// Keys here must match the cases in load, or the value is skipped when read back.
			json.name("sd").value(startDay);
			json.name("x").value(x);
			json.name("y").value(y);
			json.name("start x").value(startX);
			json.name("start y").value(startY);
			json.name("tx").value(targetX);
			json.name("ty").value(targetY);
			json.name("sx").value(speedX);
			json.name("sy").value(speedY);
			json.name("mode").value(mode);
			json.name("attacks").value(attacks);
			json.name("height").value(height);
		}
		@Override
		public final void load(JsonReader json) throws IOException {
			// Reads the fields of an object whose beginObject the caller has already consumed;
			// unknown keys are skipped.
			while(json.hasNext()){
				switch(json.nextName()){
				case "x":
					x = json.nextFloat();
					break;
				case "y":
					y = json.nextFloat();
					break;
				case "start x":
					startX = json.nextFloat();
					break;
				case "start y":
					startY = json.nextFloat();
					break;
				case "tx":
					targetX = json.nextFloat();
					break;
				case "ty":
					targetY = json.nextFloat();
					break;
				case "sx":
					speedX = json.nextFloat();
					break;
				case "sy":
					speedY = json.nextFloat();
					break;
				case "sd":
					startDay = json.nextLong();
					break;
				case "mode":
					mode = json.nextInt();
					break;
				case "attacks":
					attacks = json.nextInt();
					break;
				case "height":
					height = json.nextFloat();
					break;
				default:
					json.skipValue();
					break;
				}
			}
		}
	}
	
	/**
	 * A rocket that lives only in memory: z is its altitude in the same units as ufo height, and
	 * draw moves and steers it each frame.
	 */
	public static final class Rocket{
		float x;
		float y;
		float z;
		float targetX;
		float targetY;
		float targetZ;
		float speedX;
		float speedY;
		float speedZ;
		long startDay;
		boolean invalid;
	}
	
	/**
	 * animationStart holds the animationTime at creation, so the frame shown depends only on the
	 * time that has elapsed since then.
	 */
	public static final class Explosion{
		float x;
		float y;
		float z;
		int animationStart;
		boolean invalid;
	}
	
	private List<Ufo> ufos;
	private List<Rocket> rockets;
	private List<Explosion> explosions;

	private AnimationDraft ufoAnimation;
	private AnimationDraft beamAnimation;
	private AnimationDraft lightAnimation;
	private AnimationDraft dustAnimation;
	private AnimationDraft explosionAnimation;
	private AnimationDraft rocketAnimation;
	private BuildingDraft craterDraft;

	/**
	 * Filled by fetchTime; every method that reads these fields calls it first.
	 */
	private Long currentDay;
	private float dayPart;
	private int timeDelta;
	private int animationTime;

	public UfoDisaster() {
		ufos = new ArrayList<UfoDisaster.Ufo>();
		rockets = new ArrayList<UfoDisaster.Rocket>();
		explosions = new ArrayList<UfoDisaster.Explosion>();

		// Drafts are looked up by id once at construction, and the casts assume each id names a
		// draft of that type.
		ufoAnimation = (AnimationDraft) Drafts.ALL.get("$ufo00");
		beamAnimation = (AnimationDraft) Drafts.ALL.get("$ufo_beam00");
		dustAnimation = (AnimationDraft) Drafts.ALL.get("$animationtornadodirt00");
		lightAnimation = (AnimationDraft) Drafts.ALL.get("$ufo_light00");
		craterDraft = (BuildingDraft) Drafts.ALL.get("$ufo_crater00");
		explosionAnimation = (AnimationDraft) Drafts.ALL.get("$animexplosion00");
		rocketAnimation = (AnimationDraft) Drafts.ALL.get("$mlty_rocket00");
	}

	@Override
	public final void load(JsonReader json) throws IOException {
		// Loaded ufos are added to the current list rather than replacing it.
		while (json.hasNext()) {
			switch (json.nextName()) {
			case "ufos":
				json.beginArray();
				while (json.hasNext()) {
					json.beginObject();
					final Ufo ufo = new Ufo();
					ufo.load(json);
					ufos.add(ufo);
					json.endObject();
				}
				json.endArray();
				break;
			default:
				json.skipValue();
				break;
			}
		}
	}

	@Override
	public final void save(JsonWriter json) throws IOException {
		json.name("ufos").beginArray();
		for (int i = 0; i < ufos.size(); i++) {
			json.beginObject();
			ufos.get(i).save(json);
			json.endObject();
		}
		json.endArray();
	}

	/**
	 * Copies the date component's clock into fields so that one update or draw pass uses a single
	 * consistent time.
	 */
	private void fetchTime() {
		Date date = (Date) city.components[CityComponent.TYPE_DATE];
		this.currentDay = date.getAbsoluteDay();
		this.dayPart = date.getDayPart();
		this.animationTime = date.getAnimationTime();
		this.timeDelta = date.getAnimationTimeDelta();
	}

	/**
	 * Aims at the centre of a random building. For example, a building at (10,20) with draft width
	 * 2 and height 3 gives target (11, 21.5). It returns false when there are no buildings or the
	 * lookup throws, and the caller then sends the ufo away.
	 */
	private boolean selectTarget(Ufo ufo) {
		List<Building> buildings = city.buildings;
		if (!buildings.isEmpty()) {
			try {
				final Building target = buildings.get(Resources.RND
						.nextInt(buildings.size()));
				ufo.startX = ufo.x;
				ufo.startY = ufo.y;
				ufo.targetX = target.x + target.draft.width / 2f;
				ufo.targetY = target.y + target.draft.height / 2f;
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * A rocket starts at altitude 29 and climbs at 8 per second; draw steers it toward the target
	 * from then on.
	 */
	public final void addRocket(float x, float y, float speedX, float speedY, float targetX, float targetY, float targetZ){
		Rocket rocket = new Rocket();
		rocket.x = x;
		rocket.y = y;
		rocket.z = 29f;
		rocket.speedX = speedX;
		rocket.speedY = speedY;
		rocket.speedZ = 8f;
		rocket.targetX = targetX;
		rocket.targetY = targetY;
		rocket.targetZ = targetZ;
		rocket.startDay = ((Date) city.components[CityComponent.TYPE_DATE]).getAbsoluteDay();
		rockets.add(rocket);
	}
	
	@Override
	public final void update() {
		fetchTime();
		for (int i = 0; i < ufos.size(); i++) {
			final Ufo ufo = ufos.get(i);
			switch (ufo.mode) {
			case MODE_FLY:
				break;
			case MODE_SHOOT:
				// From day 6 of shooting, every update levels the tiles within radius 3 of the
				// rounded position (dx²+dy² ≤ 9). It keeps doing so until the day-7 check below
				// changes the mode.
				if(currentDay - ufo.startDay >= 6){
					int sx = Math.round(ufo.x);
					int sy = Math.round(ufo.y);
					
					// The bounds clamp the 11×11 square around the ufo to the map edges.
					for(int y=Math.max(sy-5, 0); y<=Math.min(sy+5, city.height-1); y++)
						for(int x=Math.max(sx-5, 0); x<=Math.min(sx+5, city.width-1); x++){
							Tile tile = city.getTile(x, y);
							int dx = (x-sx);
							int dy = (y-sy);
							if(dx*dx + dy*dy <= 9)
								modifier.destroy(x, y, false);
						}
					
					// Fires are started only after destruction, and only on buildings still
					// standing within radius 5. For example, offset (3,4) gives 25 and is
					// included, while (4,4) gives 32 and is not.
					for(int y=Math.max(sy-5, 0); y<=Math.min(sy+5, city.height-1); y++)
						for(int x=Math.max(sx-5, 0); x<=Math.min(sx+5, city.width-1); x++){
							Tile tile = city.getTile(x, y);
							int dx = (x-sx);
							int dy = (y-sy);
							if(dx*dx + dy*dy <= 25 && tile.building != null)
								((DefaultCatastrophe) city.components[CityComponent.TYPE_CATASTROPHE]).getDisaster(FireDisaster.class).issue(tile.building);
						}
				}
				
				// Because attacks is incremented first, values 1 and 2 send the ufo to a new
				// target, and 3 or a failed selectTarget makes it vanish.
				if(currentDay - ufo.startDay >= 7){
					ufo.attacks++;
					if(ufo.attacks < 3 && selectTarget(ufo)){
						ufo.mode = MODE_FLY;
						ufo.startDay = currentDay;
					}else{
						ufo.mode = MODE_VANISH;
						ufo.startDay = currentDay;					
					}
				}
				break;
			case MODE_VANISH:
				break;
			case MODE_CRASH:
				// The crash fall drawn by draw lasts four days. After that the quake is issued and
				// the crater is placed with its corner three tiles back from the ufo's floored
				// position.
				if(currentDay - ufo.startDay >= 4){
					((Catastrophe) city.components[CityComponent.TYPE_CATASTROPHE]).issueQuake();
					int tx = (int) Math.floor(ufo.x) - 3;
					int ty = (int) Math.floor(ufo.y) - 3;
					modifier.tryToPlaceCrater(craterDraft, tx, ty);
					ufo.invalid = true;
				}
				break;
			}

			// Stepping i back keeps the element that shifted into slot i from being skipped.
			if(ufo.invalid){
				ufos.remove(i);
				i--;
			}
		}
		
		for(int i=0; i<rockets.size(); i++){
			final Rocket r = rockets.get(i);
			if(r.invalid){
				rockets.remove(i);
				i--;
			}
		}
		
		for(int i=0; i<explosions.size(); i++){
			final Explosion e = explosions.get(i);
			if(e.invalid){
				explosions.remove(i);
				i--;
			}
		}
		
		// The sort key is the rotated x minus the rotated y, which orders ufos for drawing by
		// screen depth. Rounding the signum yields exactly -1, 0 or 1.
		Collections.sort(ufos, new Comparator() {
			@Override
    	    public int compare(Object o1, Object o2) {
    			final Ufo u1 = (Ufo)o1;
    			final Ufo u2 = (Ufo)o2;
    			
    			float difference = (city.originalToRotatedX(u1.x, u1.y) - city.originalToRotatedY(u1.x, u1.y)) - (city.originalToRotatedX(u2.x, u2.y) - city.originalToRotatedY(u2.x, u2.y));
    			return Math.round(Math.signum(difference));
    	    }
		});
	}

	@Override
	public final void prepare() {
	}

	@Override
	public final void draw(Engine engine) {
		// draw also changes state (positions, modes and invalid flags), so it refetches the time
		// for this frame.
		fetchTime();
		
		for(int i=0; i<rockets.size(); i++){
			final Rocket r = rockets.get(i);
			if(r.invalid)
				continue;

			// timeDelta is in milliseconds; dsec is the frame time in seconds.
			final float dsec = timeDelta/1000f;
			r.x += r.speedX * dsec;
			r.y += r.speedY * dsec;
			r.z += r.speedZ * dsec;

			// Steer towards the target and keep the speed constant
			r.speedX = r.speedX * (1-0.8f*dsec) + (r.targetX - r.x) * 0.8f * dsec;
			r.speedY = r.speedY * (1-0.8f*dsec) + (r.targetY - r.y) * 0.8f * dsec;
			r.speedZ = r.speedZ * (1-0.8f*dsec) + (r.targetZ - r.z) * 0.8f * dsec;
			// The length is taken with z divided by 8, and the result times 1/8 is the divisor, so
			// the scaled speed always has length 8. For example, (3,4,0) has length 5, the divisor
			// is 0.625, and the new speed is (4.8,6.4,0).
			float magnetude = (float)Math.sqrt(r.speedX*r.speedX + r.speedY*r.speedY + r.speedZ*r.speedZ / 8f / 8f);
			magnetude *= 1/8f;
			r.speedX /= magnetude;
			r.speedY /= magnetude;
			r.speedZ /= magnetude;
			// The rocket detonates when its horizontal velocity no longer points toward the target
			// (dot product ≤ 0, meaning it has passed it) or when it reaches the terrain height.
			if(((r.speedX*(r.targetX - r.x) + r.speedY*(r.targetY - r.y) <= 0) || r.z <= city.getTileHeight((int)Math.floor(r.x), (int)Math.floor(r.y)))){
				final int x = (int) Math.floor(r.x);
				final int y = (int) Math.floor(r.y);
				final int z = Math.round(r.z);
				if(city.isValid(x, y)){
					Tile tile = city.getTile(x, y);
					// Shifting by 3 turns building height into z units at 8 per level, so a
					// building of height 2 is hit when z ≤ 16.
					if(tile.building != null && z <= (tile.building.draft.buildHeight << 3))
						modifier.destroyBuilding(tile.building, false);
					
					for(int j=0; j<ufos.size(); j++){
						final Ufo ufo = ufos.get(j);
						if(ufo.mode != MODE_SHOOT && ufo.mode != MODE_FLY)
							continue;
						// The distance is measured in 3D with ufo height in z units, so only a
						// blast within 4 of the hovering ufo brings it down.
						float ux = (ufo.x - x);
						float uy = (ufo.y - y);
						float uz = (ufo.height - z);
						float distance = (float)Math.sqrt(ux*ux + uy*uy + uz*uz);
						final float range = 4f;
						if(distance <= range){
							ufo.startDay = currentDay;
							ufo.mode = MODE_CRASH;
						}
					}

					Explosion e = new Explosion();
					e.x = x;
					e.y = y;
					e.z = z;
					e.animationStart = animationTime;
					explosions.add(e);
				}
				
				r.invalid = true;
			}
			// A rocket that leaves the map is discarded without exploding.
			if(r.x < 0 || r.y < 0 || r.x >= city.width || r.y >= city.height)
				r.invalid = true;
			
			engine.setColor(Colors.WHITE);
			IsoConverter iso = city.iso;

			final float screenX = iso.isoToAbsX(city.originalToRotatedX(r.x, r.y), city.originalToRotatedY(r.x, r.y));
			final float screenY = iso.isoToAbsY(city.originalToRotatedX(r.x, r.y), city.originalToRotatedY(r.x, r.y)) - r.z * iso.absScaleY;
			
			engine.drawImage(Resources.IMAGE_WORLD, screenX, screenY, rocketAnimation.frames[animationTime % rocketAnimation.frames.length]);
		}
		
		for (int i = 0; i < ufos.size(); i++) {
			final Ufo ufo = ufos.get(i);
			if(ufo.invalid)
				continue;
			IsoConverter iso = city.iso;
			
			if(ufo.mode == MODE_FLY){
				float dx = ufo.targetX - ufo.startX;
				float dy = ufo.targetY - ufo.startY;
				double distance = Math.sqrt(dx*dx + dy*dy);
				// Flight time in days is 1+ln(distance+1). For example, distance 10 takes about
				// 3.4 days, and percent is clamped at 0 for a start in the future.
				float percent = Math.max(dayPart+(currentDay - ufo.startDay), 0) / (1f + (float)Math.log(distance + 1));
				
				// Cosine easing runs from 0 to 1, so the ufo accelerates away from the start and
				// slows down at the target.
				float eased = 0.5f - 0.5f * (float)Math.cos(Math.min(percent, 1) * Math.PI);
				
				ufo.x = ufo.startX + dx * eased;
				ufo.y = ufo.startY + dy * eased;
				
				// On arrival the ufo snaps exactly to the target, so shoot-phase damage centres
				// there.
				if(percent >= 1){
					ufo.mode = MODE_SHOOT;
					ufo.startDay = currentDay;
					ufo.x = ufo.targetX;
					ufo.y = ufo.targetY;
				}
			}
			
			final float screenX = iso.isoToAbsX(city.originalToRotatedX(ufo.x, ufo.y), city.originalToRotatedY(ufo.x, ufo.y));
			
			float height = ufo.height;
			float rotation = 0f;
			float rocketCrashPercent = 0;

			if(ufo.mode == MODE_START){
				// The descent takes two days, with extra height 800·(1−p)², so the ufo falls from
				// 1056 to its base 256 and slows as it lands.
				rocketCrashPercent = Math.max(dayPart+(currentDay - ufo.startDay), 0)/2f;

				height += 800 * Math.pow(Math.max(1 - rocketCrashPercent, 0), 2);

				if(rocketCrashPercent >= 1){
					ufo.mode = MODE_SHOOT;
					ufo.startDay = currentDay;					
				}
			}
			
			if(ufo.mode == MODE_VANISH){
				rocketCrashPercent = Math.max(dayPart+(currentDay - ufo.startDay), 0)/2f;

				// The ufo rises by 800·p² over two days; once p reaches 1 it is flagged for
				// removal and no longer drawn.
				height += 800 * Math.pow(Math.max(rocketCrashPercent, 0), 2);

				if(rocketCrashPercent >= 1){
					ufo.invalid = true;
					continue;
				}
			}
			
			if(ufo.mode == MODE_CRASH){
				// Over four days the altitude falls quadratically to 10% of its value, and the ufo
				// tilts linearly up to π/4.
				rocketCrashPercent = Math.max(dayPart+(currentDay - ufo.startDay), 0)/4f;

				height = height * (1-0.9f*((float)Math.pow(Math.min(rocketCrashPercent, 1), 2)));
				
				float rocketRotationPercent = Math.min(rocketCrashPercent, 1);
				rotation = rocketRotationPercent * 0.25f * (float)Math.PI;
			}
			
			final float shadowScreenY = iso.isoToAbsY(city.originalToRotatedX(ufo.x, ufo.y), city.originalToRotatedY(ufo.x, ufo.y));
			final float screenY = shadowScreenY - height * iso.absScaleY;
			
			if(ufo.mode == MODE_SHOOT){
				// Ground dust is drawn at four times scale at the shadow position, blending the
				// current and next frames by the fractional part of the animation step.
				int dust = Math.abs(Math.round(dustAnimation.speed * animationTime / 200f));
				int dust1 = dustAnimation.frames[dust % dustAnimation.frames.length];
				int dust2 = dustAnimation.frames[(dust+1) % dustAnimation.frames.length];
				
				engine.setScale(4 * iso.absScaleX, 4 * iso.absScaleY);
				Drawing.draw(Resources.IMAGE_WORLD, screenX, shadowScreenY, dust1, dust2, (dustAnimation.speed * animationTime / 200f) % 1f, engine);
				engine.drawImage(Resources.IMAGE_WORLD, screenX, shadowScreenY, dust1);
				engine.setScale(iso.absScaleX, iso.absScaleY);
			}
				
			if(ufo.mode == MODE_SHOOT){
				engine.setAdditive(100);
				// Beam slices are spaced 30 apart and scroll with animationTime. A slice's scale
				// goes from 6 at the ground (a=1) to 1 at the ufo, and its opacity fades in over
				// the first 10 units.
				float startDistance = 30 - (animationTime/100) % 30;
				for(float d = startDistance; d < height; d += 30){
					float a = 1-(d/height);
					float beamScale = 1+5*a*a;
					engine.setScale(beamScale * iso.absScaleX, beamScale * iso.absScaleY);
					engine.setTransparency(Math.round(255f * Math.min(d/10f, 1.0f)));
					engine.drawImage(Resources.IMAGE_WORLD, Math.round(screenX), Math.round(shadowScreenY-d*iso.absScaleY), beamAnimation.frames[0]);
				}
				engine.setAdditive(0);
				engine.setTransparency(255);
				engine.setScale(iso.absScaleX, iso.absScaleY);
			}
			
			if(ufo.mode != MODE_CRASH){
				engine.drawImage(Resources.IMAGE_WORLD, Math.round(screenX), Math.round(screenY), ufoAnimation.frames[0]);
			
				engine.setAdditive(255);
				// Forty lights sit on an ellipse 64 wide and 32 tall, raised by 8. Offsetting each
				// light's frame by its index makes the ring animate in sequence.
				int numLights = 40;
				for(int j=0; j<numLights; j++){
					float angle = (float)Math.PI * 2f * j / numLights;
					float offsetRadius = 64;
					float lightHeight = 32;
					float x = screenX + offsetRadius * (float)Math.cos(angle) * iso.absScaleX;
					float y = screenY + ((float)Math.sin(angle) * lightHeight - 8) * iso.absScaleY;
					int animation = Math.round(lightAnimation.speed * animationTime / 200f) + j;
					int image = lightAnimation.frames[animation % lightAnimation.frames.length];
					engine.drawImage(Resources.IMAGE_WORLD, x, y, image);
				}
				engine.setAdditive(0);
			}else{
				// A crashing ufo is drawn tilted and without its lights.
				engine.drawImageRotated(Resources.IMAGE_WORLD, Math.round(screenX), Math.round(screenY), ufoAnimation.frames[0], rotation);				
			}
		}

		for(int i=0; i<explosions.size(); i++){
			final Explosion e = explosions.get(i);
			if(e.invalid)
				continue;
			engine.setColor(Colors.WHITE);
			final IsoConverter iso = city.iso;

			final float screenX = iso.isoToAbsX(city.originalToRotatedX(e.x, e.y), city.originalToRotatedY(e.x, e.y));
			final float screenY = iso.isoToAbsY(city.originalToRotatedX(e.x, e.y), city.originalToRotatedY(e.x, e.y)) - e.z * iso.absScaleY;
			
			final int length = explosionAnimation.frames.length;
			// The frame advances once per 100 animation-time units; after the last frame the
			// explosion is flagged and removed by the next update.
			final int time = (animationTime - e.animationStart) / 100;
			if(time >= length)
				e.invalid = true;
			else
				engine.drawImage(Resources.IMAGE_WORLD, screenX, screenY, explosionAnimation.frames[time]);
			
		}
		
	}
	
	/**
	 * Returns the rounded tile of the first ufo in depth order, or null when there is none.
	 */
	public final synchronized int[] getLocation(){
		int[] location = null;
		if(!ufos.isEmpty()){
			Ufo ufo = ufos.get(0);
			location =  new int[]{Math.round(ufo.x), Math.round(ufo.y)};
		}
		return location;
	}
	
	/**
	 * Hit-tests flying and shooting ufos in screen space. The vertical offset is doubled to match
	 * the flattened iso view, and the radius is 80 unscaled units; the first match wins.
	 */
	public final Ufo getUfoAt(float scopeX, float scopeY){
		IsoConverter iso = city.iso;
		for(int j=0; j<ufos.size(); j++){
			final Ufo ufo = ufos.get(j);
			if(ufo.mode != MODE_SHOOT && ufo.mode != MODE_FLY)
				continue;
			final float screenX = iso.isoToAbsX(city.originalToRotatedX(ufo.x, ufo.y), city.originalToRotatedY(ufo.x, ufo.y));
			final float screenY = iso.isoToAbsY(city.originalToRotatedX(ufo.x, ufo.y), city.originalToRotatedY(ufo.x, ufo.y)) - ufo.height * iso.absScaleY;
			float dx = (scopeX - screenX)/iso.absScaleY;
			float dy = (scopeY - screenY)*2f/iso.absScaleY;
			if((float)Math.sqrt(dx*dx + dy*dy) <= 80)
				return ufo;
		}
		return null;
	}
	
	@Override
	public final synchronized boolean isActive() {
		return !ufos.isEmpty();
	}

	@Override
	public final boolean isAutoEnabled() {
		return false;
	}

	@Override
	public final synchronized boolean issue() {
		// Targets a random tile of the map.
		return issue(Resources.RND.nextInt(city.width), Resources.RND.nextInt(city.height));
	}

	@Override
	public final synchronized boolean issue(int x, int y) {
		// If several ufos are flying or shooting, the last one is redirected to the tile's corner
		// coordinates. Otherwise a new ufo spawns at the tile centre in start mode. The method
		// always returns true.
		Ufo active = null;
		for (int i = 0; i < ufos.size(); i++) {
			if (ufos.get(i).mode == MODE_SHOOT || ufos.get(i).mode == MODE_FLY)
				active = ufos.get(i);
		}

		if (active != null) {
			fetchTime();
			active.mode = MODE_FLY;
			active.startX = active.x;
			active.startY = active.y;
			active.targetX = x;
			active.targetY = y;
			active.startDay = currentDay;
		} else {
			final Ufo ufo = new Ufo();
			ufo.height = 256f;
			ufo.x = x + 0.5f;
			ufo.y = y + 0.5f;
			ufo.mode = MODE_START;
			ufo.startDay = ((Date) city.components[CityComponent.TYPE_DATE]).getAbsoluteDay();
			ufos.add(ufo);
		}
		return true;
	}
}
