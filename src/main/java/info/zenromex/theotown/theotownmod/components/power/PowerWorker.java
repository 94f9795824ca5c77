/*
 * Recomputes, as the task of a cyclic worker, which tiles and buildings of the city have power.
 * Each run seeds a breadth-first flood from every building with positive power and every wire
 * connection. Conductive buildings, wires and zoned tiles pass the flood on to a disc of radius 5.
 * A tile reached by a second group merges the two groups through parent links, with path
 * compression. Tile records are stamped with the run id instead of being cleared. The root groups
 * then total their production, settle energy trades with neighbor cities and power consumers while
 * supply lasts.
 */
package info.zenromex.theotown.theotownmod.components.power;

import info.zenromex.theotown.theotownmod.map.BuildingList;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.Direction;
import info.zenromex.theotown.theotownmod.map.NeighborCity;
import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.TradingRelation;
import info.zenromex.theotown.theotownmod.map.WireList;
import info.zenromex.theotown.theotownmod.map.Zone;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.map.objects.Wire;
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

public final class PowerWorker extends CyclicWorker implements Runnable
{
	/**
	 * For recalculating the power network
	 */
	private short myId;
	/**
	 * The distinct root groups of the last finished run, replaced as a whole at its end.
	 */
	public Set<EnergyGroup> lastGroups;
	
	/**
	 * Number of completed runs
	 */
	private int counter = 0;
	
	public static final class EnergyGroup
	{
		public List<Building> producer = new ArrayList<Building>();
		public List<Building> needer = new ArrayList<Building>();
		Set<Integer> neighborCities;
		
		public int produced;
		public int used;
		
		/**
		 * Null for a root; set when this group is joined into another.
		 */
		private EnergyGroup parent;
		
		private EnergyGroup()
		{
			
		}
		
		private EnergyGroup(Building building)
		{
			producer.add(building);
		}
		
		/**
		 * Absorbs g into this group. Afterwards g's lists are null, so only roots hold buildings,
		 * and g may hand over its neighbor set object itself.
		 */
		final EnergyGroup join(EnergyGroup g)
		{
			g.parent = this;
			for (int i = 0; i < g.producer.size(); i++)
				producer.add(g.producer.get(i));
			needer = ListUtils.mix(needer, g.needer);
			g.producer = null;
			g.needer = null;
			
			if (neighborCities == null)
				neighborCities = g.neighborCities;
			else if (g.neighborCities != null)
				neighborCities.addAll(g.neighborCities);
			
			return this;
		}
	}
	public static final class TileInfo
	{
		short id;
		EnergyGroup group;
		/**
		 * How many times this tile was reached in the current run.
		 */
		public short counter;
	}
	
	private City city;
	private Queue<EnergyGroup> queue;
	/**
	 * Holds positions packed as x << 16 | y and stays in step with queue: each add or remove on
	 * one is matched on the other.
	 */
	private IntQueue queueXY;
	private List<EnergyGroup> originalGroups;
	public int width;
	private int height;
	public TileInfo[] infos;
	
	public PowerWorker(City city)
	{
		super();
		this.myId = 1;
		
		this.city = city;
		queue = new ArrayDeque<EnergyGroup>();
		queueXY = new IntQueue();
		originalGroups = new ArrayList<EnergyGroup>();
		width = city.width;
		height = city.height;
		
		infos = new TileInfo[width * height];
		
		this.setTask(this);
	}

	@Override
	public void run()
	{
		// The id is a short, so it climbs through negative values before it wraps to 0.
		myId++;
		if (myId == 0)
		{
			// Id 0 is kept for stale tiles, so every old id is reset before the count starts over.
			for (TileInfo info : infos)
				if (info != null)
					info.id = 0;
			myId = 1;
		}
		queue.clear();
		queueXY.size = 0;
		originalGroups.clear();
		
		BuildingList buildings = city.buildings;
		
		for (Building b : new SafeListAccessor<Building>(buildings))
		{
			if (b.getPower() > 0)
			{
				EnergyGroup start = new EnergyGroup(b);
				queue.add(start);
				queueXY.add(b.x << 16 | b.y);
				originalGroups.add(start);
			}
		}
		WireList wires = city.wires;
		for (int i = 0; i < wires.getConnectionSize(); i++)
		{
			Wire w = wires.getConnection(i);
			if (w != null)
			{
				EnergyGroup start = new EnergyGroup();
				queue.add(start);
				queueXY.add(w.x << 16 | w.y);
				originalGroups.add(start);
			}
		}
		
		while (!queue.isEmpty())
		{
			EnergyGroup g = queue.remove();
			
			int encodedXY = queueXY.remove();
			int x = encodedXY >>> 16;
			int y = encodedXY & 0xFFFF;
			
			if (city.isValid(x, y))
			{
				Tile t = city.getTile(x, y);
				TileInfo info = infos[width * y + x];
				if (info == null)
				{
					info = new TileInfo();
					// A fresh record gets an id other than the current one, so it counts as not
					// yet visited.
					info.id = (short) (myId - 1);
					infos[width * y + x] = info;
				}
				if (info.id != myId)
				{
					info.id = myId;
					info.counter = 1;
					
					// Find the root group, compressing the parent path on the way
					EnergyGroup root = g;
					if (root.parent != null)
					{
						while (root.parent.parent != null)
							root.parent = root.parent.parent;
						root = root.parent;
					}
					
					info.group = root;
					
					Building pivot = t.building;
					// This parses as (conductive building) or wire or zoned tile. Other tiles get
					// power but do not pass the flood on.
					if (pivot != null && pivot.draft.conductive || t.wire != null || t.zone != Zone.NONE)
					{
						Wire wire = t.wire;
						if (wire != null && t.wire.hasConnection())
						{
							int d = wire.connectionDir;
							int ni = city.getNeighborIndex(
									wire.x + Direction.differenceX(d),
									wire.y + Direction.differenceY(d));
							if (ni >= 0)
							{
								if (root.neighborCities == null)
									root.neighborCities = new HashSet<Integer>();
								root.neighborCities.add(ni);
							}
						}
						
						// The disc ox*ox + oy*oy <= 25 holds 81 offsets, counting the tile itself;
						// offsets off the map are dropped by isValid when dequeued.
						int r = 5;
						for (int oy = -r; oy <= r; oy++)
						{
							for (int ox = -r; ox <= r; ox++)
							{	
								if (ox * ox + oy * oy <= r * r)
								{
									queue.add(root);
									queueXY.add((x + ox) << 16 | (y + oy));
								}
							}
						}
						
						// A consumer is listed once, when its pivot tile is first reached in this
						// run.
						if (pivot != null && pivot.isPivot(x, y, city.rotation) && pivot.getPower() < 0)
							root.needer.add(pivot);
					}
				}
				else
				{
					// The tile was already reached in this run, so the arriving group and the
					// tile's group form one network and their roots merge.
					EnergyGroup root1 = g;
					if (root1.parent != null)
					{
						while (root1.parent.parent != null)
							root1.parent = root1.parent.parent;
						root1 = root1.parent;
					}
					
					EnergyGroup root2 = info.group;
					if (root2.parent != null)
					{
						while (root2.parent.parent != null)
							root2.parent = root2.parent.parent;
						root2 = root2.parent;
					}
					
					if (root1 != root2)
						root1.join(root2);
					info.counter++;
				}
			}
		}
		
		for (int y = 0; y < city.height; y++)
			for (int x = 0; x < city.width; x++)
			{
				TileInfo info = infos[width * y + x];
				// Tiles not reached in this run hold an older id or no record, so they lose power.
				city.getTile(x, y).hasPower = info != null && info.id == myId;
			}
		
		for (Building b : new SafeListAccessor<Building>(buildings))
		{
			// Consumers whose tile at b.x, b.y was not reached are switched off here; the rest are
			// left for the group pass below.
			if (b.getPower() < 0)
			{
				TileInfo info = infos[b.x + b.y * width];
				if (info == null || info.id != myId)
					b.setHasPower(b.getPower() >= 0);
			}
		}
		
		Set<EnergyGroup> groups = new HashSet<EnergyGroup>();
		for (EnergyGroup g : originalGroups)
		{
			EnergyGroup root = g;
			if (root.parent != null)
			{
				while (root.parent.parent != null)
					root.parent = root.parent.parent;
				root = root.parent;
			}
			groups.add(root);
		}
		
		List<NeighborCity> neighbors = city.neighbors;
		int[] neighborSellable = new int[neighbors.size()];
		for (int i = 0; i < neighbors.size(); i++)
			neighborSellable[i] = neighbors.get(i).tradingRelation.energyExport;
		
		for (EnergyGroup g : groups)
		{
			int power = 0;
			for (Building b : g.producer)
			{
				power += b.getPower();
				b.setHasPower(true);
			}
			g.produced = power;
			power = 0;
			
			// A negative energyExport adds that energy to the group's production. A positive one
			// is supplied from the group's production and counted as used before any building.
			// With 300 to export and 200 produced, 200 is taken, and the leftover 100 is later
			// subtracted so the relation records 200.
			if (g.neighborCities != null)
			{
				for (int i : g.neighborCities)
				{
					if (neighborSellable[i] < 0)
					{
						g.produced -= neighborSellable[i];
						neighborSellable[i] = 0;
					}
				}
				int store = g.produced;
				
				for (int i : g.neighborCities)
				{
					if (neighborSellable[i] > 0)
					{
						int buy = Math.min(neighborSellable[i], store);
						neighborSellable[i] -= buy;
						store -= buy;
						power += buy;
					}
				}
				store += power;
			}
			
			// Consumers are served in list order while the running total stays below production:
			// with 100 produced and needs of 40, 50 and 30, the totals 40 and 90 pass and 120
			// fails.
			for (Building b : g.needer)
			{
				power -= b.getPower();
				b.setHasPower(power < g.produced);
			}
			g.used = power;
		}
		
		for (int i = 0; i < neighbors.size(); i++)
		{
			if (neighborSellable[i] > 0)
			{
				TradingRelation relation = neighbors.get(i).tradingRelation;
				relation.energyExport = relation.energyExport - neighborSellable[i];
			}
		}
		
		lastGroups = groups;
		
		// With energy saving on, every run after the first waits two seconds before it ends.
		if (Settings.energySaving && counter > 0)
		{
			try
			{
				Thread.sleep(2000L);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		counter++;
	}
}
