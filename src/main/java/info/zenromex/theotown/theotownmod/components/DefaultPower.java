/*
 * Holds the power network component: it loads and saves the wire grid as JSON and answers network
 * statistics from the `PowerWorker` created in `bind`. Every query reads the worker's
 * `lastGroups`, a set of energy groups with producers, consumers and produced and used amounts. A
 * network id is a group's position in the set's iteration order, and -1 selects all groups. When
 * `lastGroups` is null, every statistic returns 0 and `getNetwork` returns -2.
 */
package info.zenromex.theotown.theotownmod.components;

import info.zenromex.theotown.theotownmod.components.power.PowerWorker;
import info.zenromex.theotown.theotownmod.components.power.PowerWorker.EnergyGroup;
import info.zenromex.theotown.theotownmod.draft.WireDraft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.components.Power;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.map.objects.Wire;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;
import info.zenromex.theotown.theotownmod.util.json.JsonWriter;

import java.io.IOException;
import java.util.Set;

public final class DefaultPower extends Power {

	public PowerWorker worker;
	
	public DefaultPower() {
	}
	
	/**
	 * Loading only reads the "wires" array; each wire is placed on its tile and added to the
	 * city's wire list, and every other key is skipped.
	 */
	public DefaultPower(JsonReader reader, City city) throws IOException{
		while (reader.hasNext()){
			String name = reader.nextName();
			switch(name){
			case "wires":
				reader.beginArray();
				while(reader.hasNext()){
					// Defaults match what `save` omits: id "$wire00" and connection dir 0.
					String id = "$wire00";
					int x = 0, y = 0, frame = 0;
					boolean isPunch = true;
					int connectionDir = 0;
					
					reader.beginObject();
					while (reader.hasNext()){
						// Short keys ("f", "p") and long keys ("frame", "punch") are both
						// accepted; `save` writes the short ones.
						switch(reader.nextName()){
						case "id":
							id = reader.nextString();
							break;
						case "x":
							x = reader.nextInt();
							break;
						case "y":
							y = reader.nextInt();
							break;
						case "f":
						case "frame":
							frame = reader.nextInt();
							break;
						case "p":
						case "punch":
							isPunch = reader.nextBoolean();
							break;
						case "connection dir":
							connectionDir = reader.nextInt();
							break;
						default:
							reader.skipValue();
						}
					}
					reader.endObject();
				
					// The draft is looked up by id and cast to `WireDraft`.
					WireDraft draft = (WireDraft) Drafts.ALL.get(id);
					Wire wire = new Wire(draft, x, y, frame);
					wire.isPunch = isPunch;
					wire.connectionDir = connectionDir;
					
					city.getTile(x, y).wire = wire;
					city.wires.add(wire);
				}
				reader.endArray();
				break;
			default:
				reader.skipValue();
			}
		}
	}

	@Override
	public final void bind(City city) {
		super.bind(city);
		
		// The worker is created from the bound city and registered, so queries depend on `bind`
		// having run.
		worker = new PowerWorker(city);
		addWorker(worker);
	}

	public final int availablePower() {
		return availablePower(-1);
	}
	
	/**
	 * Sums produced power of the group at position `networkId`, or of all groups when it is -1.
	 */
	public final int availablePower(int networkId) {
		Set<EnergyGroup> lastGroups = worker.lastGroups;
		int sum = 0;
		if (lastGroups != null) {
			int i = 0;
			for (EnergyGroup energyGroup : lastGroups) {
				if (networkId == -1 || networkId == i) {
					sum += energyGroup.produced;
				}
				i++;
			}
		}
		return sum;
	}

	public final int availablePowerBuildings() {
		return availablePowerBuildings(-1);
	}
	
	/**
	 * Counts producer buildings instead of produced energy, with the same selection of groups.
	 */
	public final int availablePowerBuildings(int networkId) {
		Set<EnergyGroup> lastGroups = worker.lastGroups;
		int sum = 0;
		if (lastGroups != null) {
			int i = 0;
			for (EnergyGroup energyGroup : lastGroups) {
				if (networkId == -1 || networkId == i) {
					sum += energyGroup.producer.size();
				}
				i++;
			}
		}
		return sum;
	}
	
	/**
	 * Adds up each producer building's own `getPower()` over all groups, instead of the group's
	 * `produced` total.
	 */
	public final int nativeAvailablePower() {
		Set<EnergyGroup> lastGroups = worker.lastGroups;
		int sum = 0;
		if (lastGroups != null) {
			for (EnergyGroup energyGroup : lastGroups) {
				for (Building building : energyGroup.producer) {
					sum += building.getPower();
				}
			}
		}
		return sum;
	}

	public final int consumedPower(int networkId) {
		Set<EnergyGroup> lastGroups = worker.lastGroups;
		int sum = 0;
		if (lastGroups != null) {
			int i = 0;
			for (EnergyGroup energyGroup : lastGroups) {
				if (networkId == -1 || networkId == i) {
					sum += energyGroup.used;
				}
				i++;
			}
		}
		return sum;
	}

	public final int consumedPowerBuildings(int networkId) {
		Set<EnergyGroup> lastGroups = worker.lastGroups;
		int sum = 0;
		if (lastGroups != null) {
			int i = 0;
			for (EnergyGroup energyGroup : lastGroups) {
				if (networkId == -1 || networkId == i) {
					sum += energyGroup.needer.size();
				}
				i++;
			}
		}
		return sum;
	}

	public final int nativeConsumedPower() {
		Set<EnergyGroup> lastGroups = worker.lastGroups;
		int sum = 0;
		if (lastGroups != null) {
			for (EnergyGroup energyGroup : lastGroups) {
				for (Building building : energyGroup.needer) {
					// Negates each consumer's `getPower()`, where the producer version adds it.
					sum -= building.getPower();
				}
			}
		}
		return sum;
	}

	public final float usageRatio(int networkId) {
		float used = consumedPower(networkId);
		float available = availablePower(networkId);
		// With no production the ratio is 0, which avoids dividing by zero; e.g. 30 used of 40
		// available gives 0.75.
		return available > 0f ? used / available : 0;
	}

	public final int countNetworks() {
		Set<EnergyGroup> lastGroups = worker.lastGroups;
		return lastGroups != null ? lastGroups.size() : 0;
	}

	/**
	 * Returns the position of the first group that lists the building as a producer; consumers are
	 * not searched.
	 */
	public final int getNetwork(Building building) {
		Set<EnergyGroup> lastGroups = worker.lastGroups;
		if (lastGroups != null) {
			int id = 0;
			for (EnergyGroup energyGroup : lastGroups) {
				if (energyGroup.producer.contains(building)) {
					return id;
				}
				id++;
			}
		}
		// Returns -2 for no network, which cannot be mistaken for the -1 that selects all groups.
		return -2;
	}

	@Override
	public final int getOccupationCount(int x, int y) {
		PowerWorker powerWorker = worker;
		// Tile info is indexed x + y * width in the worker's grid; tiles without info count 0.
		PowerWorker.TileInfo tileInfo = powerWorker.infos[x + y * powerWorker.width];
		return tileInfo != null ? (int) tileInfo.counter : 0;
	}

	public final void save(JsonWriter writer) throws IOException{
		writer.name("wires");
		writer.beginArray();
		
		// Walks row by row, so wires are written in y then x order.
		for (int y = 0; y < city.height; y++){
			for (int x = 0; x < city.width; x++){
				Tile tile = city.getTile(x, y);
				if (tile.wire != null){
					Wire wire = tile.wire;
					
					writer.beginObject();
					// Default id and zero connection dir are left out to keep the file small; the
					// loader restores them as defaults.
					if (!wire.draft.id.equals("$wire00"))
						writer.name("id").value(wire.draft.id);
					writer.name("x").value(x);
					writer.name("y").value(y);
					writer.name("f").value(wire.frame);
					writer.name("p").value(wire.isPunch);
					
					if (wire.connectionDir != 0)
						writer.name("connection dir").value(wire.connectionDir);
					
					writer.endObject();
				}
			}
		}
		
		writer.endArray();
	}
}
