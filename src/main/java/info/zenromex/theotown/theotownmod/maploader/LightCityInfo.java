/*
 * Captures a compact summary of a city and moves it between a live City, a JSON object and back
 * onto a map. The City constructor takes a snapshot: name, size, population, game mode, building
 * survey, rank, power and water totals, trading relations, and the connection points of every
 * road, wire and pipe list. The JsonReader constructor fills the same fields from keyed values,
 * with defaults when keys are missing, and save writes them back under the same keys.
 * applyConnections later replays the stored connections onto a City, building or relinking a road,
 * wire or pipe one step beyond each stored point.
 */
package info.zenromex.theotown.theotownmod.maploader;

import info.zenromex.theotown.theotownmod.components.DefaultPower;
import info.zenromex.theotown.theotownmod.components.DefaultWater;
import info.zenromex.theotown.theotownmod.draft.PipeDraft;
import info.zenromex.theotown.theotownmod.draft.RankDraft;
import info.zenromex.theotown.theotownmod.draft.RoadDraft;
import info.zenromex.theotown.theotownmod.draft.WireDraft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.CityInfo;
import info.zenromex.theotown.theotownmod.map.Direction;
import info.zenromex.theotown.theotownmod.map.GameMode;
import info.zenromex.theotown.theotownmod.map.NeighborCity;
import info.zenromex.theotown.theotownmod.map.PipeList;
import info.zenromex.theotown.theotownmod.map.RoadList;
import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.TradingRelation;
import info.zenromex.theotown.theotownmod.map.WireList;
import info.zenromex.theotown.theotownmod.map.components.BuildingSurvey;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.map.components.Management;
import info.zenromex.theotown.theotownmod.map.components.People;
import info.zenromex.theotown.theotownmod.map.modifier.CityModifier;
import info.zenromex.theotown.theotownmod.map.modifier.RoadBuilder;
import info.zenromex.theotown.theotownmod.map.objects.Pipe;
import info.zenromex.theotown.theotownmod.map.objects.Road;
import info.zenromex.theotown.theotownmod.map.objects.Wire;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.util.Saveable;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;
import info.zenromex.theotown.theotownmod.util.json.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class LightCityInfo {
	
	public String name;
	public String author;
	String seed;
	public int width;
	public int height;
	public long lastModified;
	public int version;
	public boolean premium;
	public int habitants;
	/**
	 * Always three entries, copied from People levels 0, 1 and 2; both the reader and save touch
	 * exactly indices 0 to 2.
	 */
	public int[] detailedHabitants;
	public GameMode gameMode;
	boolean hasMinimap;
	public BuildingSurvey buildingSurvey;
	public boolean hasPreview;
	public RankDraft rank;
	public long size;
	/**
	 * Only read from and written to JSON here; a snapshot taken from a City leaves it at 0.
	 */
	int saveCounter;
	
	/**
	 * When built from a City, this holds road connections first, then wires, then pipes; when
	 * loaded, it keeps the file's order. applyConnections replays it in this order.
	 */
	private List<Connection> connections = new ArrayList<Connection>();
	public List<TradingRelation> tradingRelations = new ArrayList<TradingRelation>();
	
	public int producedPower;
	public int usedPower;
	public int producedWater;
	public int usedWater;
	
	public int previewWidth;
	public int previewHeight;
	/**
	 * Set only through setPreviewData; save reports a preview only when this array is present as
	 * well as hasPreview.
	 */
	public int[] previewData;
	
	int[] minimapData;
	
	/**
	 * A snapshot sets both flags true, while the JSON constructor defaults them to false for files
	 * that lack the keys.
	 */
	boolean binary;
	boolean compressedMinimap;

	private String id;
	
	private CityInfo cityInfo;
	
	/**
	 * Snapshots the city's current state; the component slots are cast to the concrete types read
	 * here, so each slot must hold that type.
	 */
	public LightCityInfo(City city, int version) {
		name = city.name;
		author = city.author;
		seed = city.seed;
		width = city.width;
		height = city.height;
		
		// Milliseconds since the epoch at the moment of the snapshot, not the city's own save
		// time.
		lastModified = new Date().getTime();
		
		this.version = version;
		
		premium = false;
		
		People people = (People)city.components[9];
		habitants = people.getPeople();
		// The per-level counts are taken alongside getPeople(), so detailedHabitants stays aligned
		// with levels 0 to 2.
		detailedHabitants = new int[]{people.getPeople(0), people.getPeople(1), people.getPeople(2)};
		
		gameMode = city.mode;
		
		hasMinimap = true;
		
		buildingSurvey = ((Management)city.components[CityComponent.TYPE_MANAGEMENT]).getBuildingSurvey();
		hasPreview = false;
		
		binary = true;
		compressedMinimap = true;
		rank = city.rank;
		
		id = city.id;
		cityInfo = city.cityInfo;
		
		// Each list exposes its connection points by index; every point becomes a Connection
		// tagged ROAD, WIRE or PIPE.
		RoadList roads = city.roads;
		for(int i = 0; i < roads.getConnectionSize(); i++)
			connections.add(new Connection(roads.getConnection(i)));
		
		WireList wires = city.wires;
		for(int i = 0; i < wires.getConnectionSize(); i++)
			connections.add(new Connection(wires.getConnection(i)));
		
		PipeList pipes = city.pipes;
		for(int i = 0; i < pipes.getConnectionSize(); i++)
			connections.add(new Connection(pipes.getConnection(i)));
		
		// The neighbours' relation objects are added by reference.
		for(NeighborCity neighbor : city.neighbors)
			tradingRelations.add(neighbor.tradingRelation);
		
		DefaultPower power = (DefaultPower)city.components[5];
		producedPower = power.nativeAvailablePower();
		usedPower = power.nativeConsumedPower();
		
		DefaultWater water = (DefaultWater)city.components[8];
		producedWater = water.nativeAvailableWater();
		usedWater = water.nativeConsumedWater();
	}
	
	/**
	 * Reads keys from a JSON object whose opening token the caller has already consumed and whose
	 * closing token the caller consumes; keys may come in any order.
	 */
	public LightCityInfo(JsonReader reader) throws IOException {
		// Defaults that stay in place when a key is absent: habitants stays -1 and the game mode
		// is MIDDLE.
		habitants = -1;
		gameMode = GameMode.MIDDLE;
		author = "";
		premium = false;
		
		binary = false;
		compressedMinimap = false;
		
		// Allocated up front so a file without "detailed habitants" still yields three zero
		// counts.
		detailedHabitants = new int[3];
		
		// Created even when no "info" key exists, so save can always write an info object.
		cityInfo = new CityInfo();
		
		while(reader.hasNext()) {
			switch(reader.nextName()) {
			case "name":
				name = reader.nextString();
				break;
			case "author":
				// 12 is the null token
				if(reader.peek() == 12) {
					reader.nextNull();
				} else
					author = reader.nextString();
				break;
			case "seed":
				// Same null handling as author: a JSON null leaves seed at null.
				if(reader.peek() == 12) {
					reader.nextNull();
				} else
					seed = reader.nextString();
				break;
			case "width":
				width = reader.nextInt();
				break;
			case "height":
				height = reader.nextInt();
				break;
			case "last modified":
				lastModified = reader.nextLong();
				break;
			case "version":
				version = reader.nextInt();
				break;
			case "premium":
				premium = reader.nextBoolean();
				break;
			case "habitants":
				habitants = reader.nextInt();
				break;
			case "detailed habitants":
				reader.beginArray();
				detailedHabitants[0] = reader.nextInt();
				detailedHabitants[1] = reader.nextInt();
				detailedHabitants[2] = reader.nextInt();
				// Entries beyond the third are skipped, so a longer array still parses.
				while(reader.hasNext())
					reader.skipValue();
				reader.endArray();
				break;
			case "gamemode":
				// Enum.valueOf throws IllegalArgumentException for a name that is not a GameMode
				// constant.
				gameMode = GameMode.valueOf(reader.nextString());
				break;
			case "minimap":
				hasMinimap = reader.nextBoolean();
				break;
			case "survey":
				reader.beginObject();
				buildingSurvey = new BuildingSurvey(reader);
				reader.endObject();
				break;
			case "preview":
				hasPreview = reader.nextBoolean();
				break;
			case "binary":
				binary = reader.nextBoolean();
				break;
			case "compressed minimap":
				compressedMinimap = reader.nextBoolean();
				break;
			case "rank":
				// An id missing from Drafts.ALL leaves rank null, since this constructor never
				// sets it otherwise.
				String rid = reader.nextString();
				if(Drafts.ALL.containsKey(rid))
					rank = (RankDraft)Drafts.ALL.get(rid);
				break;
			case "id":
				if(reader.peek() == 12) {
					reader.nextNull();
					id = null;
				} else
					id = reader.nextString();
				break;
			case "save counter":
				saveCounter = reader.nextInt();
				break;
			// Each array element is its own object, which Connection.load reads between the begin
			// and end calls made here.
			case "connections":
				reader.beginArray();
				while(reader.hasNext()) {
					reader.beginObject();
					Connection con = new Connection();
					con.load(reader);
					connections.add(con);
					reader.endObject();
				}
				reader.endArray();
				break;
			case "trading":
				reader.beginArray();
				while(reader.hasNext()) {
					reader.beginObject();
					TradingRelation relation = new TradingRelation();
					relation.load(reader);
					tradingRelations.add(relation);
					reader.endObject();
				}
				reader.endArray();
				break;
			// A two-element array in the order produced, then used, which matches the order save
			// writes.
			case "power":
				reader.beginArray();
				producedPower = reader.nextInt();
				usedPower = reader.nextInt();
				reader.endArray();
				break;
			case "water":
				reader.beginArray();
				producedWater = reader.nextInt();
				usedWater = reader.nextInt();
				reader.endArray();
				break;
			case "info":
				reader.beginObject();
				cityInfo.load(reader);
				reader.endObject();
				break;
			// Unknown keys are skipped, so files with extra fields still load.
			default:
				reader.skipValue();
			}
		}
	}
	
	/**
	 * Writes fields as name/value pairs into an object the caller has opened; the keys must match
	 * the cases in the JSON constructor for a round trip.
	 */
	public final void save(JsonWriter writer) throws IOException {
		writer.name("name").value(name);
		writer.name("author").value(author);
		writer.name("seed").value(seed);
		writer.name("width").value(width);
		writer.name("height").value(height);
		writer.name("last modified").value(lastModified);
		writer.name("version").value(version);
		writer.name("premium").value(premium);
		writer.name("habitants").value(habitants);

		writer.name("detailed habitants").beginArray();
		writer.value(detailedHabitants[0]).value(detailedHabitants[1]).value(detailedHabitants[2]);
		writer.endArray();
		
		writer.name("gamemode").value(gameMode.name());
		writer.name("minimap").value(hasMinimap);
		// A loaded info can have hasPreview true but no previewData, and in that case it writes
		// false.
		writer.name("preview").value(hasPreview && (previewData != null));
		writer.name("binary").value(binary);
		writer.name("compressed minimap").value(compressedMinimap);
		// Requires rank to be set, because its id is dereferenced.
		writer.name("rank").value(rank.id);
		writer.name("id").value(id);
		
		writer.name("save counter").value(saveCounter);
		
		writer.name("info").beginObject();
		cityInfo.save(writer);
		writer.endObject();
		
		writer.name("connections").beginArray();
		for(Connection connection : connections) {
			writer.beginObject();
			connection.save(writer);
			writer.endObject();
		}
		writer.endArray();
		
		writer.name("trading").beginArray();
		for(TradingRelation relation : tradingRelations) {
			writer.beginObject();
			relation.save(writer);
			writer.endObject();
		}
		writer.endArray();
		
		writer.name("power").beginArray();
		writer.value(producedPower);
		writer.value(usedPower);
		writer.endArray();
		
		writer.name("water").beginArray();
		writer.value(producedWater);
		writer.value(usedWater);
		writer.endArray();

		writer.name("survey").beginObject();
		// Requires buildingSurvey to be non-null; the JSON constructor leaves it null when the
		// "survey" key is absent.
		buildingSurvey.save(writer);
		writer.endObject();
	}
	
	/**
	 * Keeps the array reference rather than a copy and sets hasPreview, so the next save reports a
	 * preview.
	 */
	public final void setPreviewData(int[] previewData, int previewWidth, int previewHeight) {
		hasPreview = true;
		this.previewWidth = previewWidth;
		this.previewHeight = previewHeight;
		this.previewData = previewData;
	}
	
	/**
	 * For each stored connection, the target tile is one step past the stored point along its
	 * direction, minus the border offsets. That tile gets a road, wire or pipe whose connection
	 * points back the opposite way.
	 */
	public final void applyConnections(City city, int borderLeft, int borderTop) {
		// Returning early avoids creating a CityModifier when there is nothing to apply.
		if(connections.isEmpty())
			return;
		
		CityModifier modifier = new CityModifier(city);
		RoadBuilder roadBuilder = modifier.roadBuilder;
		for(Connection connection : connections) {
			String id = connection.id;
			int type = connection.type;
			int dir = connection.dir;
			// di points from the target tile back toward the stored point, so it is the direction
			// the new piece must connect along.
			int di = Direction.opposite(connection.dir);
			// For example, a point at (10, 5) whose direction has differenceX 1 and differenceY 0,
			// with borderLeft 4 and borderTop 2, maps to (10 + 1 - 4, 5 + 0 - 2) = (7, 3).
			int x = connection.x + Direction.differenceX(dir) - borderLeft;
			int y = connection.y + Direction.differenceY(dir) - borderTop;
			int level = connection.level;
			// Targets outside the city are skipped without any change.
			if(city.isValid(x, y)) {
				Tile tile = city.getTile(x, y);
				switch(type) {
				case Connection.ROAD:
					// If the id is not a known draft, nothing is built, but a road already at that
					// level is still relinked below.
					RoadDraft roadDraft = (RoadDraft)Drafts.ALL.get(id);
					Road road = tile.getRoad(level);
					if(roadDraft != null) {
						// A ground-level road cannot sit on water, so terrain is built at that
						// spot first.
						if(level == 0 && modifier.isWater(x, y))
							modifier.buildTerrain(false, x, y);
						// A tile without a road is cleared of whatever it holds before the road
						// builder places one.
						if(!tile.hasRoad())
							modifier.remove(x, y);
						
						// A road is built only when the level is empty or holds a different draft,
						// using a one-tile line at the connection's level.
						if(road == null || !road.draft.id.equals(id)) {
							roadBuilder.draft = roadDraft;
							roadBuilder.setLine(x, y, x, y);
							roadBuilder.setLevel(level, 0);
							roadBuilder.build();
							road = tile.getRoad(level);
						}
					}
					
					// The road is taken out of city.roads before setConnection and put back
					// afterwards, so the list holds it only with its updated connection.
					if(road != null && !Direction.isIn(di, road.connectionDir)) {
						city.roads.remove(road);
						road.setConnection(di);
						city.roads.add(road);
					}
					break;
					
				case Connection.WIRE:
					WireDraft wireDraft = (WireDraft)Drafts.ALL.get(id);
					Wire wire = tile.wire;
					// A wire is built only on an empty tile; an existing wire of another draft is
					// kept and only relinked.
					if(wireDraft != null && wire == null) {
						modifier.build(wireDraft, x, y, x, y);
						wire = tile.wire;
					}
					
					if(wire != null && !Direction.isIn(di, wire.connectionDir)) {
						city.wires.remove(wire);
						// Unlike roads, this replaces the wire's connection direction outright.
						wire.connectionDir = di;
						city.wires.add(wire);
					}
					break;
					
				case Connection.PIPE:
					PipeDraft pipeDraft = (PipeDraft)Drafts.ALL.get(id);
					Pipe pipe = tile.pipe;
					// Mirrors the wire case: a pipe is built only when the tile has none, and then
					// its connection direction is replaced.
					if(pipeDraft != null && pipe == null) {
						modifier.build(pipeDraft, x, y, x, y);
						pipe = tile.pipe;
					}
					
					if(pipe != null && !Direction.isIn(di, pipe.connectionDir)) {
						city.pipes.remove(pipe);
						pipe.connectionDir = di;
						city.pipes.add(pipe);
					}
					break;
				}
			}
		}
	}
	
	/**
	 * Linear search that returns the first relation whose id equals the argument, or null when
	 * none matches.
	 */
	public final TradingRelation getTradingRelation(String id) {
		for(TradingRelation relation : tradingRelations) {
			if(relation.id.equals(id))
				return relation;
		}
		
		return null;
	}
	
	// A road, wire or pipe connection that is restored by applyConnections
	private static final class Connection implements Saveable {

		/**
		 * These type codes are stored in files and switched on in applyConnections, so their
		 * values must stay stable.
		 */
		public static final int ROAD = 0;
		public static final int WIRE = 1;
		public static final int PIPE = 2;
		
		int type;
		String id;
		int x;
		int y;
		int dir;
		/**
		 * Only the road constructor sets level; wire and pipe connections keep 0.
		 */
		int level;
		
		/**
		 * Used by the JSON constructor before load fills the fields.
		 */
		public Connection() {
		}
		
		Connection(Road road) {
			type = ROAD;
			id = road.draft.id;
			x = road.x;
			y = road.y;
			level = road.level;
			dir = road.connectionDir;
		}
		
		Connection(Wire wire) {
			type = WIRE;
			id = wire.draft.id;
			x = wire.x;
			y = wire.y;
			dir = wire.connectionDir;
		}
		
		Connection(Pipe pipe) {
			type = PIPE;
			id = pipe.draft.id;
			x = pipe.x;
			y = pipe.y;
			dir = pipe.connectionDir;
		}
		
		/**
		 * Missing keys keep their defaults and unknown keys are skipped.
		 */
		@Override
		public final void load(JsonReader reader) throws IOException {
			while(reader.hasNext()) {
				switch(reader.nextName()) {
				case "type":
					type = reader.nextInt();
					break;
				case "id":
					id = reader.nextString();
					break;
				case "x":
					x = reader.nextInt();
					break;
				case "y":
					y = reader.nextInt();
					break;
				case "level":
					level = reader.nextInt();
					break;
				case "dir":
					dir = reader.nextInt();
					break;
				default:
					reader.skipValue();
				}
			}
		}
		
		/**
		 * The keys written here match those read by load.
		 */
		@Override
		public final void save(JsonWriter writer) throws IOException {
			writer.name("type").value(type);
			writer.name("id").value(id);
			writer.name("x").value(x);
			writer.name("y").value(y);
			writer.name("level").value(level);
			writer.name("dir").value(dir);
		}
		
	}
	
}
