/*
 * Runs riots as a growing set of road tiles marked by their occupation type, one campaign at a
 * time. The automatic issue() looks at the building with the lowest happiness, and if it is a
 * low-level residential building it starts type 1 on a road beside it, keeping the building and
 * attribute as the Reason. issue(x, y) starts type 2 with no Reason. Each update lets riots spread
 * to neighbouring roads until the campaign target day or until the Reason stops holding, lets type
 * 2 riots occasionally set fires, and ends riots past their own target day. Campaign days, the
 * Reason and the riots are saved as JSON.
 */
package info.zenromex.theotown.theotownmod.components.disaster;

import info.zenromex.theotown.theotownmod.components.DefaultCatastrophe;
import info.zenromex.theotown.theotownmod.components.DefaultSoundManager;
import info.zenromex.theotown.theotownmod.components.management.DefaultManagement;
import info.zenromex.theotown.theotownmod.components.management.attribute.Attribute;
import info.zenromex.theotown.theotownmod.components.management.attribute.AttributeFactory;
import info.zenromex.theotown.theotownmod.components.management.attribute.ConcreteAttributeContainer;
import info.zenromex.theotown.theotownmod.components.soundsource.TileSoundSource;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.Direction;
import info.zenromex.theotown.theotownmod.map.GameMode;
import info.zenromex.theotown.theotownmod.map.Zone;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.map.components.Disaster;
import info.zenromex.theotown.theotownmod.map.modifier.CityModifier;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.map.objects.Road;
import info.zenromex.theotown.theotownmod.map.objects.RoadOccupationType;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.resources.SoundType;
import info.zenromex.theotown.theotownmod.stapel2d.util.ProbabilitySelector;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;
import info.zenromex.theotown.theotownmod.util.json.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RiotDisaster extends Disaster {
	
	static final class Riot {
		
		long localStartDay;
		long localTargetDay;
		Road road;
		int spawnCount;
		int type;
		/**
		 * Returned by the looping sound source's isValid; update sets it to false when the riot is
		 * removed.
		 */
		boolean valid;
		
	}
	
	public static final class Reason {
		
		Building building;
		public Attribute attribute;
		
	}
	
	private Reason reason;
	private long startDay;
	private long targetDay;

	private List<Riot> activeRiots = new ArrayList<Riot>();
	
	/**
	 * Upper bound on the number of riot tiles that spawning can reach: a fifth of the Reason
	 * building's habitants, or 50 without a Reason.
	 */
	private int maxPeople;
	
	private Riot addRiot(Road road, int type) {
		long startDay = date.getAbsoluteDay();
		Riot riot = new Riot();
		riot.localStartDay = startDay;
		// Each riot lasts 2 to 4 days from its start and may spawn 1 to 3 neighbours.
		riot.localTargetDay = startDay + 2 + Resources.RND.nextInt(3);
		riot.spawnCount = Resources.RND.nextInt(3) + 1;
		riot.type = type;
		riot.road = road;
		riot.valid = true;
		// A nonzero occupation type keeps isCorruptable from picking this road again, and update
		// removes any riot whose road is reset to 0.
		road.occupationType = type;
		activeRiots.add(riot);
		
		((DefaultSoundManager) city.components[15]).playLoop(riot.type == 1 ? Resources.SOUND_DEMO : Resources.SOUND_RIOT, SoundType.GAME, new TileSoundSource(city, riot.road.x, riot.road.y) {
			
			@Override
			protected boolean isValid() {
				return riot.valid;
			}
			
		});
		
		return riot;
	}
	
	private void burnNearBuilding(Riot riot) {
		List<Building> candidates = new ArrayList<Building>(4);
		
		// Collect candidates
		for (int i = 1; i <= 16; i <<= 1) {
			int x = riot.road.x + Direction.differenceX(i);
			int y = riot.road.y + Direction.differenceY(i);
			if (city.isValid(x, y)) {
				Building b = city.getTile(x, y).building;
				if (b != null && !b.isLocked()) {
					// Qualifying buildings are unlocked ones that are above the Reason building's
					// level (or above level 1 without a Reason), or any building outside the RCI
					// types.
					if (b.getLevel() > (reason != null ? reason.building.getLevel() : 1)
							|| !b.draft.buildingType.rci) {
						candidates.add(b);
					}
				}
			}
		}
		
		// Burn one building
		if (!candidates.isEmpty()) {
			Building building = candidates.get(Resources.RND.nextInt(candidates.size()));
			DefaultCatastrophe catastrophe = (DefaultCatastrophe) city.components[CityComponent.TYPE_CATASTROPHE];
			FireDisaster fire = catastrophe.getDisaster(FireDisaster.class);
			fire.issue(building);
		}
	}
	
	private static float getBuildingHappiness(Building building, Attribute not) {
		ConcreteAttributeContainer container = (ConcreteAttributeContainer) building.attributeContainer;
		// -1 marks a building without an attribute container; callers require a value of at least
		// 0.
		return container != null ? container.values[not.getIndex()] : -1f;
	}
	
	private boolean isCorruptable(int x, int y) {
		boolean corruptable = false;
		if (city.isValid(x, y)) {
			Road road = city.getTile(x, y).getRoad(0);
			// A road can take a riot only when it is unoccupied and its draft flags share a bit
			// with 5.
			if (road != null && road.occupationType == 0 && (road.draft.flags & 5) != 0) {
				corruptable = true;
			}
		}
		return corruptable;
	}
	
	private boolean issue(int x, int y, int occupationType, Reason reason) {
		// Any active riot blocks a new start, so only one campaign runs at a time.
		if (!isCorruptable(x, y) || isActive())
			return false;
		Road road = city.getTile(x, y).getRoad(0);
		// E.g. a Reason building with 120 habitants allows 24 riot tiles.
		maxPeople = reason != null ? reason.building.getOverallHabitants() / 5 : 50;
		if (road != null && road.occupationType == 0) {
			startDay = date.getAbsoluteDay();
			// The campaign can spread for 45 to 104 days after its start.
			targetDay = startDay + 45 + Resources.RND.nextInt(60);
			addRiot(road, occupationType);
			this.reason = reason;
			return true;
		} else {
			return false;
		}
	}
	
	public final synchronized int[] getLocation() {
		int[] location = null;
		if (reason != null) {
			Building b = reason.building;
			location = new int[] { b.x + b.draft.width / 2, b.y + b.draft.height / 2};
		} else if (!activeRiots.isEmpty()) {
			// Without a Reason, the first riot's road gives the location; with neither, the result
			// is null.
			location = new int[] { activeRiots.get(0).road.x, activeRiots.get(0).road.y };
		}
		return location;
	}
	
	public final Reason getReason() {
		return isActive() ? reason : null;
	}
	
	public final synchronized int getType() {
		return isActive() ? activeRiots.get(0).type : 0;
	}
	
	@Override
	public final boolean isActive() {
		return !activeRiots.isEmpty();
	}

	@Override
	public final boolean isAutoEnabled() {
		return city.mode != GameMode.SANDBOX && city.mode != GameMode.NOLOGIC;
	}

	@Override
	public final boolean issue() {
		// Start a riot on a road next to the unhappiest residential building if it is unhappy enough
		Reason reason = null;
		DefaultManagement management = (DefaultManagement) city.components[CityComponent.TYPE_MANAGEMENT];
		Attribute attribute = management.happinessWorker.lowestHappiness;
		if (attribute != null) {
			Building b = management.happinessWorker.lowestHappinessBuilding;
			float happiness = getBuildingHappiness(b, attribute);
			// A start needs happiness in [0, 0.15) for the lowest-rated attribute, level 1 or
			// below, a residential zone and more than 20 habitants once built.
			if (happiness >= 0 && happiness < 0.15f && b.getLevel() <= 1
					&& b.draft.zone.getBaseType() == Zone.RESIDENTIAL) {
				int pop = b.built ? b.getOverallHabitants() : 0;
				if (pop > 20) {
					reason = new Reason();
					reason.attribute = attribute;
					reason.building = b;
				}
			}
		}
		
		if (reason != null) {
			Building b = reason.building;
			int[] location = null;
			ProbabilitySelector<Integer> selector = new ProbabilitySelector<Integer>(Resources.RND);
			int sx = b.x;
			int sy = b.y;
			int w = b.draft.width;
			int h = b.draft.height;
			CityModifier cm = new CityModifier(city);
			// Collects road tiles along the four sides of the footprint, corners excluded, each
			// inserted with the same weight 1.
			for (int i=0; i<w; i++) {
				if (cm.isRoad(sx + i, sy - 1))
					selector.insert(City.pack(sx + i, sy - 1), 1f);
				if (cm.isRoad(sx + i, sy + h))
					selector.insert(City.pack(sx + i, sy + h), 1f);
			}
			for (int i=0; i<h; i++) {
				if (cm.isRoad(sx - 1, sy + i))
					selector.insert(City.pack(sx - 1, sy + i), 1f);
				if (cm.isRoad(sx + w, sy + i))
					selector.insert(City.pack(sx + w, sy + i), 1f);
			}
			if (selector.hasResult()) {
				int i = selector.selected;
				location = new int[] { City.unpackX(i), City.unpackY(i) };
			}
			if (location != null) {
				return issue(location[0], location[1], 1, reason);
			}
		}
		
		return false;
	}

	@Override
	public final boolean issue(int x, int y) {
		return issue(x, y, 2, null);
	}

	@Override
	public final void load(JsonReader in) throws IOException {
		while (in.hasNext()) {
			switch (in.nextName()) {
			case "start day":
				startDay = in.nextInt();
				break;
			case "target day":
				targetDay = in.nextInt();
				break;
			case "reason":
				in.beginArray();
				int bx = in.nextInt();
				int by = in.nextInt();
				String attributeTag = in.nextString();
				while (in.hasNext())
					in.skipValue();
				in.endArray();
				
				// The saved origin resolves to whatever building covers that tile now. If there is
				// no building or the attribute tag is unknown, no Reason is restored.
				Building building = city.getTile(bx, by).building;
				int index = AttributeFactory.getIndex(attributeTag);
				Attribute attribute = index >= 0 ? AttributeFactory.attributes.get(index) : null;
				
				if (building != null && attribute != null) {
					reason = new Reason();
					reason.building = building;
					reason.attribute = attribute;
				}
				break;
				
			case "riots":
				in.beginArray();
				while (in.hasNext()) {
					in.beginArray();
					int localStartDay = in.nextInt();
					int localTargetDay = in.nextInt();
					int x = in.nextInt();
					int y = in.nextInt();
					int spawnCount = in.nextInt();
					int type = in.nextInt();
					// The saved value is an index into RoadOccupationType.values. It is clamped to
					// the last entry and turned back into the occupation type that save converted
					// with oridinal.
					type = Math.min(type, RoadOccupationType.values.length - 1);
					type = RoadOccupationType.values[type];
					while (in.hasNext())
						in.skipValue();
					
					// Riots whose road no longer exists are dropped. Loaded riots keep valid false
					// and start no sound loop here.
					Road road = city.getTile(x, y).getRoad(0);
					if (road != null) {
						Riot riot = new Riot();
						riot.localStartDay = localStartDay;
						riot.localTargetDay = localTargetDay;
						riot.road = road;
						riot.spawnCount = spawnCount;
						riot.type = type;
						activeRiots.add(riot);
						
						road.occupationType = type;
					}
					
					in.endArray();
				}
				in.endArray();
				break;
				
			default:
				in.skipValue();
			}
		}
		// Computed after all fields are read, so the Reason is known whatever the field order.
		maxPeople = reason != null ? reason.building.getOverallHabitants() / 5 : 50;
	}
	
	@Override
	public final void prepare() {
		super.prepare();
	}

	@Override
	public final void save(JsonWriter out) throws IOException {
		out.name("start day").value(startDay);
		out.name("target day").value(targetDay);
		if (reason != null) {
			out.name("reason").beginArray();
			out.value(reason.building.x);
			out.value(reason.building.y);
			out.value(AttributeFactory.getTag(reason.attribute));
			out.endArray();
		}
		
		if (!activeRiots.isEmpty()) {
			out.name("riots");
			out.beginArray();
			for (int i=0; i<activeRiots.size(); i++) {
				Riot riot = activeRiots.get(i);
				out.beginArray();
				out.value(riot.localStartDay);
				out.value(riot.localTargetDay);
				out.value(riot.road.x);
				out.value(riot.road.y);
				out.value(riot.spawnCount);
				out.value(RoadOccupationType.oridinal(riot.type));
				out.endArray();
			}
			out.endArray();
		}
	}

	@Override
	public final void update() {
		if (isActive()) {
			// Purge old riots
			long day = date.getAbsoluteDay();
			List<Riot> toRemove = new ArrayList<Riot>();
			int initialRiots = activeRiots.size();
			
			// Stop spawning once the target day is reached or the reason no longer holds
			boolean noSpawn;
			if (day >= targetDay) {
				noSpawn = true;
			} else if (reason != null) {
				Reason r = reason;
				Building b = city.getTile(r.building.x, r.building.y).building;
				boolean stillUnhappy = false;
				if (b == r.building && !b.isEmpty) {
					float happiness = getBuildingHappiness(r.building, r.attribute);
					// Continuing needs happiness in [0, 0.25), a looser bound than the 0.15 that
					// issue() requires, plus a building that is still the same object and not
					// empty.
					stillUnhappy = happiness >= 0 && happiness < 0.25f;
				}
				noSpawn = !stillUnhappy;
			} else {
				noSpawn = false;
			}
			
			// Only riots that existed at the start of the pass are processed, so tiles added
			// during it wait for the next update.
			for (int i=0; i<initialRiots; i++) {
				Riot riot = activeRiots.get(i);
				int dayDif = (int) (day - riot.localTargetDay);
				if (riot.road.occupationType == 0)
					toRemove.add(riot);
				else {
					// Spawn new riots
					if (riot.spawnCount > 0
							&& !noSpawn
							&& activeRiots.size() < maxPeople) {
						// Tries directions 1, 2, 4 and 8 and occupies the first free road;
						// spawnCount drops even when none is found.
						for (int j=0; j<4; j++) {
							int flag = 1 << j;
							int x = riot.road.x + Direction.differenceX(flag);
							int y = riot.road.y + Direction.differenceY(flag);
							if (isCorruptable(x, y)) {
								int type = riot.type;
								// A type 1 riot spawns type 2 after half the campaign; e.g. with
								// start 100 and target 160, that is after day 130.
								if (type == 1 && day - startDay > (targetDay - startDay) / 2)
									type = 2;
								addRiot(city.getTile(x, y).getRoad(0), type);
								break;
							}
						}
						riot.spawnCount--;
					}
					
					// Burn buildings (unscheduled disaster!)
					if (riot.type == 2) {
						// About a 1% chance per update for each type 2 riot.
						if (0.01f >= Resources.RND.nextFloat()) {
							burnNearBuilding(riot);
						}
					}
					
					// dayDif counts days past the riot's own target, so a riot ends then even if
					// it could still spawn.
					if (dayDif >= 0) {
						toRemove.add(riot);
					}
				}
			}
			
			// Remove old riots (and cancel other actions)
			for (int i=0; i<toRemove.size(); i++) {
				Riot riot = toRemove.get(i);
				// Freeing the road lets isCorruptable reuse it, and the cleared valid flag is what
				// the riot's sound source reports.
				riot.road.occupationType = 0;
				activeRiots.remove(riot);
				riot.valid = false;
			}
			
		} else {
			// Once every riot is gone the Reason is dropped, so getReason and getLocation return
			// null.
			reason = null;
		}
	}
	
}
