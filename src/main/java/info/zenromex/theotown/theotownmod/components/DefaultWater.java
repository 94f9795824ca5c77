/*
 * Tracks the city's water pipes and reports supply figures for the pipe networks found by a
 * WaterWorker. The JSON constructor puts pipes onto tiles and into city.pipes, and save writes
 * them back in the shape that constructor reads. bind creates the worker. Every query reads
 * worker.lastGroups, where a network number is a group's position in that set's iteration order,
 * -1 selects all groups, and a null set yields 0.
 */
package info.zenromex.theotown.theotownmod.components;

import info.zenromex.theotown.theotownmod.components.water.WaterWorker;
import info.zenromex.theotown.theotownmod.components.water.WaterWorker.WaterGroup;
import info.zenromex.theotown.theotownmod.draft.PipeDraft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.components.Water;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.map.objects.Pipe;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;
import info.zenromex.theotown.theotownmod.util.json.JsonWriter;

import java.io.IOException;
import java.util.Set;

public final class DefaultWater extends Water {
	/**
	 * Created in bind. The query methods dereference it, so bind must run before any of them.
	 */
	private WaterWorker worker;
	
	public DefaultWater() {}

	/**
	 * Reads the fields of an object the caller has already opened. Only "pipes" is used and other
	 * keys are skipped.
	 */
	public DefaultWater(JsonReader reader, City city) throws IOException {
		while (reader.hasNext()) {
			switch (reader.nextName()) {
			case "pipes":
				reader.beginArray();
				while (reader.hasNext()) {
					// These defaults match what save leaves out: the id when it is "$pipe00" and
					// the connection direction when it is 0. Omitted keys therefore round-trip.
					String id = "$pipe00";
					int x = 0, y = 0, frame = 0, connDir = 0;
					reader.beginObject();
					while (reader.hasNext()) {
						switch (reader.nextName()) {
						case "id":
							id = reader.nextString();
							break;
						case "x":
							x = reader.nextInt();
							break;
						case "y":
							y = reader.nextInt();
							break;
						// Accepts both "frame" and the short "f" that save writes.
						case "frame":
						case "f":
							frame = reader.nextInt();
							break;
						case "connection dir":
							connDir = reader.nextInt();
							break;
						default:
							reader.skipValue();
							break;
						}
					}
					reader.endObject();
					
					PipeDraft draft = (PipeDraft) Drafts.ALL.get(id);
					Pipe pipe = new Pipe(draft, x, y, frame);
					pipe.connectionDir = connDir;
					
					// Each pipe goes both on its tile and into city.pipes, but save reads only the
					// tiles.
					city.getTile(x, y).pipe = pipe;
					city.pipes.add(pipe);
				}
				reader.endArray();
				break;
			default:
				reader.skipValue();
				break;
			}
		}
	}

	public final int availableWater() {
		return availableWater(-1);
	}

	/**
	 * Sums group.water over the selected groups. With groups holding 30 and 50, network -1 gives
	 * 80, network 1 gives 50, and a number past the last group gives 0.
	 */
	public final int availableWater(int network) {
		int water = 0;
		Set<WaterGroup> groups = worker.lastGroups;
		if (groups != null) {
			int i = 0;
			for (WaterGroup group : groups) {
				if (network == -1 || network == i) {
					water += group.water;
				}
				i++;
			}
		}
		return water;
	}

	public final int availableWaterBuildings() {
		return availableWaterBuildings(-1);
	}

	/**
	 * Counts producer buildings instead of water, using the same network selection.
	 */
	public final int availableWaterBuildings(int network) {
		int nodes = 0;
		Set<WaterGroup> groups = worker.lastGroups;
		if (groups != null) {
			int i = 0;
			for (WaterGroup group : groups) {
				if (network == -1 || network == i) {
					nodes += group.producer.size();
				}
				i++;
			}
		}
		return nodes;
	}
	
	/*
	 * Logic
	 */

	@Override
	public final void bind(City city) {
		super.bind(city);
		// A new worker is made for each bound city and registered with this component.
		worker = new WaterWorker(city);
		addWorker(worker);
	}

	public final int consumedWater(int network) {
		int supply = 0;
		Set<WaterGroup> groups = worker.lastGroups;
		if (groups != null) {
			int i = 0;
			for (WaterGroup group : groups) {
				if (network == -1 || network == i) {
					supply += group.usage;
				}
				i++;
			}
		}
		return supply;
	}

	public final int consumedWaterBuildings(int network) {
		int nodes = 0;
		Set<WaterGroup> groups = worker.lastGroups;
		if (groups != null) {
			int i = 0;
			for (WaterGroup group : groups) {
				if (network == -1 || network == i) {
					nodes += group.needer.size();
				}
				i++;
			}
		}
		return nodes;
	}

	public final int countNetworks() {
		Set<WaterGroup> groups = worker.lastGroups;
		return groups != null ? groups.size() : 0;
	}

	/**
	 * Searches every group's producers first, then every group's consumers, so a building listed
	 * as both gets its producer network. -2 means no group holds it or no groups exist, which is
	 * distinct from -1.
	 */
	public final int getNetwork(Building building) {
		Set<WaterGroup> groups = worker.lastGroups;
		if (groups != null) {
			int i = 0;
			for (WaterGroup group : groups) {
				if (group.producer.contains(building)) {
					return i;
				}
				i++;
			}
			
			i = 0;
			for (WaterGroup group : groups) {
				if (group.needer.contains(building)) {
					return i;
				}
				i++;
			}
		}
		return -2;
	}

	public final float getWaterWaste(int network) {
		float waste = 0;
		Set<WaterGroup> groups = worker.lastGroups;
		if (groups != null) {
			int i = 0;
			for (WaterGroup group : groups) {
				if (network == -1 || network == i) {
					waste += group.waste;
				}
				i++;
			}
			// Negative totals become 0, then the waste share of available water is squared. For
			// example, 50 waste over 200 water gives 0.25, returned as 0.0625. With no water the
			// result is 0.
			waste = Math.max(waste, 0);
			float water = availableWater(network);
			if (water > 0) {
				waste = (waste / water) * (waste / water);
			} else {
				waste = 0;
			}
		}
		return waste;
	}

	/**
	 * Ignores networks and the groups' own totals, and sums each producer's getWater directly.
	 */
	public final int nativeAvailableWater() {
		int water = 0;
		Set<WaterGroup> groups = worker.lastGroups;
		if (groups != null) {
			for (WaterGroup group : groups) {
				for (Building b : group.producer) {
					water += b.getWater();
				}
			}
		}
		return water;
	}

	public final int nativeConsumedWater() {
		int water = 0;
		Set<WaterGroup> groups = worker.lastGroups;
		if (groups != null) {
			for (WaterGroup group : groups) {
				for (Building b : group.needer) {
					// Subtracts each consumer's getWater, so the result is the negated sum of
					// those values.
					water -= b.getWater();
				}
			}
		}
		return water;
	}

	public final void save(JsonWriter writer) throws IOException {
		writer.name("pipes");
		writer.beginArray();
		// Writes pipes in row order, y then x.
		for (int y = 0; y < city.height; y++) {
			for (int x = 0; x < city.width; x++) {
				Tile tile = city.getTile(x, y);
				if (tile.pipe != null) {
					Pipe pipe = tile.pipe;
					writer.beginObject();
					if (!pipe.draft.id.equals("$pipe00")) {
						writer.name("id").value(pipe.draft.id);
					}
					writer.name("x").value(x);
					writer.name("y").value(y);
					writer.name("f").value(pipe.frame);
					if (pipe.connectionDir != 0) {
						writer.name("connection dir").value(pipe.connectionDir);
					}
					writer.endObject();
				}
			}
		}
		writer.endArray();
	}

	public final float usageRatio(int network) {
		float used = consumedWater(network);
		float available = availableWater(network);
		// For example, 150 consumed over 200 available gives 0.75. Demand above supply gives more
		// than 1, and no supply gives 0.
		return available > 0 ? used / available : 0;
	}
}
