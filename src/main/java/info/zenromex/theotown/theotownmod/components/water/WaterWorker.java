/*
 * Works out, on each run, which tiles and buildings have water by flooding outward from buildings
 * that produce water and from connected pipes. A breadth-first queue carries a group, a packed
 * coordinate and a grow flag for each pending visit. It spreads along orthogonally adjacent pipe
 * tiles and wets every tile within distance four of a spreading pipe tile. Networks that meet on a
 * pipe tile are merged through WaterGroup parent links. Each resulting root then weighs its
 * production and neighbor-city trade against consumer demand, in list order. Per-tile state
 * carries a run stamp, so it never needs clearing between runs.
 */
package info.zenromex.theotown.theotownmod.components.water;

import info.zenromex.theotown.theotownmod.map.BuildingList;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.Direction;
import info.zenromex.theotown.theotownmod.map.NeighborCity;
import info.zenromex.theotown.theotownmod.map.PipeList;
import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.TradingRelation;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.map.components.Influence;
import info.zenromex.theotown.theotownmod.map.components.InfluenceType;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.map.objects.Pipe;
import info.zenromex.theotown.theotownmod.resources.Settings;
import info.zenromex.theotown.theotownmod.stapel2d.util.CyclicWorker;
import info.zenromex.theotown.theotownmod.stapel2d.util.IntQueue;
import info.zenromex.theotown.theotownmod.util.ListUtils;
import info.zenromex.theotown.theotownmod.util.SafeListAccessor;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;

public final class WaterWorker extends CyclicWorker implements Runnable {
	/**
	 * Holds one entry per tile at index width * y + x; entries are created lazily on first reach
	 * and reused across runs.
	 */
	private TileInfo[] infos;
	/**
	 * Stamp of the current run: a tile was reached in this run exactly when its info.id equals
	 * this value.
	 */
	private short myId = 0;
	private int counter = 0;
	public Set<WaterGroup> lastGroups;
	private City city;
	private Influence influence;
	/**
	 * queue, queueXY and queueGrow run in parallel: their nth entries together describe one
	 * pending visit, so they are always added and removed together.
	 */
	private Queue<WaterGroup> queue;
	private IntQueue queueXY;
	private Queue<Boolean> queueGrow;
	private List<WaterGroup> originalGroups;
	private int width, height;

	public WaterWorker(City city) {
		this.city = city;
		this.influence = (Influence)city.components[CityComponent.TYPE_INFLUENCE];
		queue = new ArrayDeque<>();
		queueXY = new IntQueue();
		queueGrow = new ArrayDeque<>();
		originalGroups = new ArrayList<>();
		this.width = city.width;
		this.height = city.height;
		this.infos = new TileInfo[width * height];
		// Registers this object's run method as the task the CyclicWorker repeats.
		setTask(this);
	}

	public void run() {
		// Being a short, the stamp also passes through negative values and wraps back to 0 only
		// after 65536 increments.
		myId++;
		if (myId == 0) {
			// Id 0 is kept for stale tiles, so every old id is reset before the count starts over.
			for (TileInfo info : infos)
				if (info != null)
					info.id = 0;
			myId = 1;
		}
		queue.clear();
		queueXY.size = 0;
		queueGrow.clear();
		originalGroups.clear();

		BuildingList buildings = city.buildings;
		for (Building building : new SafeListAccessor<Building>(buildings)) {
			if (building.getWater() > 0) {
				WaterGroup group = new WaterGroup(building);
				for (int x = building.x; x < building.x + building.draft.width; x++)
					for (int y = building.y; y < building.y + building.draft.height; y++) {
						queue.add(group);
						// Packs x into the high 16 bits and y into the low 16 bits; both must stay
						// within 0..65535 to unpack unchanged.
						queueXY.add(x << 16 | y);
						queueGrow.add(true);
					}
				originalGroups.add(group);
			}
		}

		PipeList pipes = city.pipes;
		// Each pipe from the connection list seeds its own group, so a network with no producer
		// still forms a group that can take imports.
		for (int i = 0; i < pipes.getConnectionSize(); i++) {
			Pipe pipe = pipes.getConnection(i);
			if (pipe != null) {
				WaterGroup group = new WaterGroup();
				queue.add(group);
				queueXY.add(pipe.x << 16 | pipe.y);
				queueGrow.add(true);
				originalGroups.add(group);
			}
		}

		while (!queue.isEmpty()) {
			WaterGroup group = queue.remove();
			int rawXY = queueXY.remove();
			int x = rawXY >>> 16;
			int y = rawXY & 0xFFFF;
			boolean grow = queueGrow.remove();

			if (city.isValid(x, y)) {
				Tile tile = city.getTile(x, y);
				// Set here during the flood; the full-map pass after the loop overwrites it from
				// the run stamp.
				tile.hasWater = true;
				Pipe pipe = tile.pipe;

				TileInfo info = infos[width * y + x];
				if (info == null) {
					info = new TileInfo();
					// A new entry gets a stamp one below the current one, so it counts as not yet
					// reached in this run.
					info.id = (short)(myId - 1);
					infos[width * y + x] = info;
				}

				boolean firstVisit = info.id != myId;
				// A tile is processed again if it was reached only as a non-spreading tile and now
				// arrives as a spreading one; without this, a pipe first touched diagonally would
				// never pass water on.
				if (firstVisit || (grow && !info.grow)) {
					info.id = myId;
					info.group = WaterGroup.root(group);
					info.grow = grow;

					if (pipe != null && grow) {
						if (pipe.hasConnection()) {
							int pipeDir = pipe.connectionDir;
							// Checks the tile one step in the connection direction; a non-negative
							// index names the neighbor city this network trades with.
							int relationIndex = city.getNeighborIndex(pipe.x + Direction.differenceX(pipeDir), pipe.y + Direction.differenceY(pipeDir));
							if (relationIndex >= 0) {
								if (info.group.neighborCities == null)
									info.group.neighborCities = new HashSet<Integer>();
								info.group.neighborCities.add(relationIndex);
							}
						}

						// Offsets with 0 < dx*dx+dy*dy <= 16 wet every tile within radius 4, so
						// (3,2) with 13 qualifies and (4,1) with 17 does not. Only the four tiles
						// at distance 1 may spread further, and they do so only if they hold a
						// pipe.
						for (int dy = -4; dy <= 4; dy++)
							for (int dx = -4; dx <= 4; dx++) {
								int sqdist = dx * dx + dy * dy;
								if (sqdist <= 16 && sqdist > 0) {
									queue.add(info.group);
									queueXY.add(((x + dx) << 16) | (y + dy));
									queueGrow.add(sqdist == 1);
								}
							}
					}
				} else if (pipe != null && WaterGroup.root(group) != WaterGroup.root(info.group))
					WaterGroup.root(group).join(WaterGroup.root(info.group));
				
				Building building = tile.building;
				if (building != null && building.getWater() < 0) {
					// The consumer is added only on its tile's first visit of the run and while no
					// other of its tiles is marked, so each building is listed once.
					boolean contained = firstVisit;
					for (int bx = building.x; bx < building.x + building.draft.width && contained; bx++)
						for (int by = building.y; by < building.y + building.draft.height && contained; by++)
							if ((bx != x || by != y)) {
								TileInfo info2 = infos[width * by + bx];
								if (info2 != null && info2.id == myId)
									contained = false;
							}

					if (contained)
						WaterGroup.root(group).needer.add(building);
				}
			}
		}

		// Sets hasWater on every tile from this run's stamp, which also clears tiles wetted in
		// earlier runs but not reached now.
		for (int y = 0; y < city.height; y++)
			for (int x = 0; x < city.width; x++) {
				TileInfo info = infos[width * y + x];
				Tile tile = city.getTile(x, y);
				tile.hasWater = info != null && info.id == myId;
			}

		for (Building building : new SafeListAccessor<Building>(buildings)) {
			if (building.getWater() < 0) {
				boolean connected = false;
				for (int x = building.x; x < building.x + building.draft.width && !connected; x++) {
					for (int y = building.y; y < building.y + building.draft.height && !connected; y++) {
						TileInfo info = infos[width * y + x];
						if (info != null && info.id == myId)
							connected = true;
					}
				}

				if (!connected)
					building.setHasWater(building.getWater() >= 0, 0f);
			}
		}

		// WaterGroup keeps Object equality, so the set holds each distinct root exactly once.
		Set<WaterGroup> groups = new HashSet<>();
		for (WaterGroup group : originalGroups)
			groups.add(WaterGroup.root(group));

		List<NeighborCity> neighbors = city.neighbors;
		// Working copy of each neighbor's water export, where negative values are imports. Groups
		// touching the same neighbor draw on the same entry.
		int[] relationExport = new int[neighbors.size()];
		for (int i = 0; i < neighbors.size(); i++)
			relationExport[i] = neighbors.get(i).tradingRelation.waterExport;

		for (WaterGroup group : groups) {
			float waste = 0f;
			int production = 0;
			for (int i = 0; i < group.producer.size(); i++) {
				Building producer = group.producer.get(i);
				production += producer.getWater();
				// Each producer adds waste equal to half its output, scaled by the pollution
				// influence at that producer.
				waste += 0.5f * influence.getInfluence(producer, InfluenceType.POLLUTION.ordinal()) * producer.getWater();
				producer.setHasWater(true, 0f);
			}
			for (int i = 0; i < group.needer.size(); i++) {
				Building needer = group.needer.get(i);
				waste += needer.draft.waterWaste;
			}

			group.water = production;

			int usage = 0;
			if (group.neighborCities != null) {
				// Remove all negative exports first
				for (int i : group.neighborCities)
					if (relationExport[i] < 0) {
						// The import is added to production and then zeroed, so only the first
						// group touching that neighbor receives it.
						production -= relationExport[i];
						relationExport[i] = 0;
					}
				
				group.water = production;
				 
				// Share the rest
				for (int i : group.neighborCities)
					if (relationExport[i] > 0) {
						int delta = Math.min(relationExport[i], production);
						relationExport[i] -= delta;
						production -= delta;
						usage += delta;
					}

				production += usage;
			}

			waste = Math.max(waste, 0f);
			float wasteRate = production > 0 ? waste / production : 0f;
			// For example, waste 20 over production 100 gives a rate of 0.2 and a contamination of
			// 0.04.
			float contamination = wasteRate * wasteRate;

			for (int i = 0; i < group.needer.size(); i++) {
				Building needer = group.needer.get(i);
				// Needers have negative water, so usage only grows. With production 100, usage 30
				// and demands of 50 then 30, the first needer is served at 80 and the second fails
				// at 110, as does every later needer.
				usage -= needer.getWater();
				needer.setHasWater(usage < production, contamination);
			}

			group.usage = usage;
			group.waste = waste;
		}
		
		// Draw relationExport back into the relations
		for (int i = 0; i < neighbors.size(); i++)
			if (relationExport[i] > 0) {
				TradingRelation relation = neighbors.get(i).tradingRelation;
				// Subtracts the unmet export, so waterExport ends at the amount actually
				// delivered; an export no group reached drops to 0, and unused imports stay as
				// they were.
				relation.waterExport = relation.waterExport - relationExport[i];
			}

		lastGroups = groups;

		// In energy-saving mode, every run after the first ends with a two-second pause.
		if (Settings.energySaving && counter > 0) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		counter++;
	}
	
	/**
	 * Per-tile state: the group's root at marking time (a later join can place it under another
	 * root), the run stamp, and whether the tile was reached as a spreading tile.
	 */
	private final static class TileInfo {
		WaterGroup group;
		short id;
		boolean grow;
	}

	public final static class WaterGroup {
		private WaterGroup parent;
		public float water;
		public float waste;
		public float usage;
		public List<Building> producer;
		public List<Building> needer;
		Set<Integer> neighborCities;

		private WaterGroup() {
			producer = new ArrayList<>();
			needer = new ArrayList<>();
		}

		private WaterGroup(Building producer) {
			this();
			this.producer.add(producer);
		}

		// Finds the representative group, shortening the parent chain on the way
		static WaterGroup root(WaterGroup group) {
			// Only the given group's own parent pointer moves up to each grandparent in turn, so
			// the group ends up linked directly to the root it returns.
			if (group.parent != null) {
				while (group.parent.parent != null)
					group.parent = group.parent.parent;
				return group.parent;
			} else
				return group;
		}

		/**
		 * Both callers pass roots. The absorbed group's producer and needer lists become null, so
		 * these lists are read only from roots; this group takes over the absorbed set of neighbor
		 * cities by reference when it has none of its own.
		 */
		final WaterGroup join(WaterGroup group) {
			group.parent = this;
			for (int i = 0; i < group.producer.size(); i++)
				producer.add(group.producer.get(i));
			needer = ListUtils.mix(needer, group.needer);
			group.producer = null;
			group.needer = null;

			if (neighborCities == null)
				neighborCities = group.neighborCities;
			else if (group.neighborCities != null)
				neighborCities.addAll(group.neighborCities);

			return this;
		}
	}
}
