/*
 * Builds a BuildingDraft from the current JSON source `src`. load() first reads size,
 * requirements, prices, car spawners and spawn settings. It then runs loadSmoke, loadAnimations,
 * loadType, the influence keys, loadUpgrades and the aspect defaults, in that order. loadType
 * derives zone, habitants, workers and build time from the building type, and the aspect defaults
 * read those values, so it must run before them. Smoke, car and influence drafts are looked up in
 * Drafts.ALL, so they must already be loaded. The finished draft replaces any earlier draft with
 * the same id in Drafts.BUILDINGS and in its type's list.
 */
package info.zenromex.theotown.theotownmod.draftloader;

import info.zenromex.theotown.theotownmod.components.coverage.CoverageAspect;
import info.zenromex.theotown.theotownmod.draft.BuildingDraft;
import info.zenromex.theotown.theotownmod.draft.BuildingType;
import info.zenromex.theotown.theotownmod.draft.CarDraft;
import info.zenromex.theotown.theotownmod.draft.Draft;
import info.zenromex.theotown.theotownmod.draft.InfluenceDraft;
import info.zenromex.theotown.theotownmod.draft.SmokeDraft;
import info.zenromex.theotown.theotownmod.draft.SmokeSpot;
import info.zenromex.theotown.theotownmod.draft.UpgradeDraft;
import info.zenromex.theotown.theotownmod.map.Zone;
import info.zenromex.theotown.theotownmod.map.components.InfluenceType;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.resources.Resources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BuildingDraftLoader extends DraftLoader {

	/**
	 * Reads animation spots through the inherited loadAnimations(String). "frame animation
	 * indices" is a list of int lists, one per frame, and is kept only if it has at least as many
	 * entries as draft.frames. Otherwise it is silently dropped, so draft.frames must already be
	 * set.
	 */
	private void loadAnimations(BuildingDraft draft) throws JSONException {
		if (src.has("animation")) {
			draft.animationSpots = loadAnimations("animation");
			if (src.has("frame animation indices")) {
				JSONArray indices = src.getJSONArray("frame animation indices");
				int[][] indicesArray = new int[indices.length()][];
				for (int i = 0; i < indices.length(); i++) {
					JSONArray index = indices.getJSONArray(i);
					int[] indexArray = new int[index.length()];
					for (int n = 0; n < index.length(); n++)
						indexArray[n] = index.getInt(n);
					indicesArray[i] = indexArray;
				}
				if (indicesArray.length >= draft.frames.length) {
					draft.animationSpotIndices = indicesArray;
				}
			}
		}
	}

	/**
	 * Builds each key from the aspect name in lower case with underscores turned into spaces, so a
	 * name "A_B" gives "provide aspect a b" and "aspect a b capacity". A provided amount is stored
	 * negated ("provide aspect a b": 5 gives -5). Absent keys leave the caller's values untouched,
	 * so defaults set beforehand survive. Both arrays are indexed by CoverageAspect.values.
	 */
	private static void loadAspectRaw(JSONObject src, int[] neededAmount, int[] capacity) throws JSONException {
		for (int i : CoverageAspect.values) {
			String key1 = "provide aspect " + CoverageAspect.names[i].toLowerCase(Locale.ENGLISH).replace('_', ' ');
			if (src.has(key1))
				neededAmount[i] = -src.getInt(key1);
			String key2 = "aspect " + CoverageAspect.names[i].toLowerCase(Locale.ENGLISH).replace('_', ' ') + " capacity";
			if (src.has(key2))
				capacity[i] = src.getInt(key2);
		}
	}

	/**
	 * Each entry needs "id", "x" and "y". The id is looked up in Drafts.ALL and cast to
	 * SmokeDraft, so a draft of another kind fails the cast.
	 */
	private void loadSmoke(BuildingDraft draft) throws JSONException {
		if (src.has("smoke")) {
			draft.smokeSpots = new ArrayList<>();

			JSONArray spots = src.getJSONArray("smoke");
			for (int i = 0; i < spots.length(); i++) {
				JSONObject spotSrc = spots.getJSONObject(i);

				String id = spotSrc.getString("id");
				int x = spotSrc.getInt("x");
				int y = spotSrc.getInt("y");

				draft.smokeSpots.add(new SmokeSpot((SmokeDraft) Drafts.ALL.get(id), x, y));
			}
		}
	}

	/**
	 * Sets type defaults that the explicit JSON keys read at the end of this method can override.
	 */
	private void loadType(BuildingDraft draft) throws JSONException {
		// Type
		draft.buildingType = BuildingType.fromTag(draft.type);
		draft.autoBuild = false;
		draft.zone = Zone.OTHER;
		// Build time is 5 per unit of build height plus 4 plus hashCode % 5. That last term keeps
		// the sign of the hash, so it lies in -4..4. For example, height 2 with a hash remainder
		// of 3 gives 10 + 4 + 3 = 17, later halved to 8 for RCI zones.
		draft.buildTime = 5 * draft.buildHeight + 5 - 1 + draft.id.hashCode() % 5;
		draft.conductive = true;
		switch (draft.buildingType) {
			case RESIDENTIAL:
				draft.autoBuild = true;
				draft.zone = Zone.RESIDENTIAL;
				draft.influenceInduceVector = ((InfluenceDraft) Drafts.ALL.get("$inf.res.lvl" + draft.level)).induceVector;
				// Habitants are 3 * buildHeight * area / level plus a hash-based extra below 3 *
				// area. For example, a 2x2 building of height 3 at level 1 gets 36 plus 0..11. The
				// level must be nonzero.
				draft.habitants = 3 * draft.buildHeight * draft.width * draft.height / draft.level;
				draft.habitants += Math.abs(draft.id.hashCode()) % (draft.width * draft.height * 3);
				break;
			case COMMERCIAL:
				draft.autoBuild = true;
				draft.zone = Zone.COMMCERCIAL;
				draft.influenceInduceVector = ((InfluenceDraft) Drafts.ALL.get("$inf.com.lvl" + draft.level)).induceVector;
				draft.workers = 3 * draft.buildHeight * draft.width * draft.height / draft.level;
				draft.workers += Math.abs(draft.id.hashCode()) % (draft.width * draft.height * 3);
				break;
			case INDUSTRIAL:
				draft.autoBuild = true;
				draft.zone = Zone.INDUSTRIAL;
				// Industrial takes a copy of the level's vector because pollution is scaled below.
				// Without the copy, the shared InfluenceDraft would change.
				draft.influenceInduceVector = Arrays.copyOf(((InfluenceDraft) Drafts.ALL.get("$inf.ind.lvl" + draft.level)).induceVector, ((InfluenceDraft) Drafts.ALL.get("$inf.ind.lvl" + draft.level)).induceVector.length);
				draft.workers = 2 * 3 * draft.buildHeight * draft.width * draft.height / draft.level;
				draft.workers += Math.abs(draft.id.hashCode()) % (draft.width * draft.height * 3);
				// buildHeight / 2 is integer division, so heights 0 and 1 zero the pollution, and
				// height 5 doubles it.
				draft.influenceInduceVector[InfluenceType.POLLUTION.ordinal()] *= draft.buildHeight / 2;
				break;
			case FARM:
				draft.autoBuild = true;
				draft.zone = Zone.INDUSTRIAL_FARM;
				// Farms keep the default influence copy made in load() and use a factor of 1
				// instead of 3.
				draft.workers = draft.buildHeight * draft.width * draft.height / draft.level;
				draft.workers += Math.abs(draft.id.hashCode()) % (draft.width * draft.height);
				break;
			case HARBOR_IND:
				draft.autoBuild = true;
				draft.zone = Zone.INDUSTRIAL_HARBOR;
				draft.influenceInduceVector = ((InfluenceDraft) Drafts.ALL.get("$inf.ind.lvl" + draft.level)).induceVector;
				draft.workers = 3 * draft.buildHeight * draft.width * draft.height / draft.level;
				draft.workers += Math.abs(draft.id.hashCode()) % (draft.width * draft.height * 3);
				break;
			case HARBOR_PIER:
				draft.drawGround = true;
				draft.rotationAware = true;
				draft.zone = Zone.INDUSTRIAL_HARBOR;
				draft.needsRoad = false;
				draft.needsLand = false;
				draft.influenceInduceVector = ((InfluenceDraft) Drafts.ALL.get("$inf.ind.lvl" + draft.level)).induceVector;
				draft.workers = 3 * draft.buildHeight * draft.width * draft.height / draft.level;
				draft.workers += Math.abs(draft.id.hashCode()) % (draft.width * draft.height * 3);
				break;
			case PARK:
				// PARK and SPORT write into the copy of "$inf.default" made in load() before this
				// method runs.
				draft.influenceInduceVector[InfluenceType.POLLUTION.ordinal()] = -2;
				draft.influenceInduceVector[InfluenceType.NOISE.ordinal()] = -2;
				draft.influenceInduceVector[InfluenceType.PARK.ordinal()] = 20;
				break;
			case SPORT:
				draft.influenceInduceVector[InfluenceType.SPORT.ordinal()] = 20;
				break;
			case DECORATION:
				draft.autoBuild = false;
				draft.needsRoad = false;
				draft.water = 0;
				draft.power = 0;
				draft.zone = Zone.DECORATION;
				draft.buildTime = 0;
				draft.conductive = false;
				break;
			case BUOY:
				draft.water = 0;
				draft.power = 0;
				draft.needsRoad = false;
				draft.drawGround = true;
				draft.needsLand = false;
				draft.needsWater = true;
				draft.buildTime = 0;
				draft.conductive = false;
				break;
			case MILITARY:
				draft.zone = Zone.MILITARY;
				break;
			case DESTROYED:
				draft.zone = Zone.DESTROYED;
				draft.needsRoad = false;
				draft.destroyable = false;
				draft.water = 0;
				draft.power = 0;
				draft.conductive = false;
				break;
			default:
				break;
		}
		// Explicit JSON values win over every type-derived value above.
		draft.conductive = src.optBoolean("conductive", draft.conductive);
		draft.habitants = src.optInt("habitants", draft.habitants);
		draft.workers = src.optInt("workers", draft.workers);
		draft.autoBuild = src.optBoolean("auto build", draft.autoBuild);
		// For RCI types, water waste is derived from the magnitude of water, overwriting "water
		// waste" read in load(). A water value of -20 gives 2.0 for residential or commercial and
		// 20 for industrial or harbor industry.
		if (draft.buildingType.rci)
			switch (draft.buildingType) {
				case RESIDENTIAL:
				case COMMERCIAL:
					draft.waterWaste = Math.abs(-draft.water) / 10f;
					break;
				case INDUSTRIAL:
				case HARBOR_IND:
					draft.waterWaste = Math.abs(-draft.water);
					break;
				default:
					break;
			}
		// A density left at the default -1 is derived as people per tile, so 40 habitants and
		// workers on a 2x2 building give 10.
		if (draft.density < 0)
			draft.density = (float) (draft.habitants + draft.workers) / (float) (draft.width * draft.height);

		// Rounds density / 4 and clamps it to 0..1: density 10 gives round(2.5) = 3, clamped to 1,
		// and density 1 gives 0.
		draft.densityLevel = Math.min(Math.max(Math.round(draft.density / 4f), 0), 1);

		// Climbs to superior zones until the zone allows the build height. It stops when a zone is
		// its own superior, so the loop cannot run forever.
		while (draft.zone.getMaxHeight() < draft.buildHeight) {
			Zone superior = draft.zone.getSuperior();
			if (draft.zone == superior)
				break;
			draft.zone = superior;
		}
		// Halving happens before the "build time" key is read, so an explicit value is never
		// halved.
		if (draft.zone.isRCI())
			draft.buildTime /= 2;
		draft.buildTime = src.optInt("build time", draft.buildTime);
	}

	/**
	 * Entries with "active": false are skipped. Each upgrade is read from its own object with the
	 * source-taking overloads. Its aspect arrays start at zero, not -1. Each upgrade is linked to
	 * its parent and registered in Drafts.ALL under its own id.
	 */
	private void loadUpgrades(BuildingDraft draft) throws JSONException {
		if (src.has("upgrades")) {
			JSONArray upgrades = src.getJSONArray("upgrades");
			draft.upgrades = new ArrayList<>(upgrades.length());

			for (int e = 0; e < upgrades.length(); e++) {
				JSONObject upgradeSrc = upgrades.getJSONObject(e);

				if (!upgradeSrc.optBoolean("active", true))
					continue;

				UpgradeDraft upgrade = new UpgradeDraft();
				super.loadDefaults(upgrade, upgradeSrc);
				upgrade.frames = super.loadFrames("frames", upgradeSrc);
				upgrade.monthlyPrice = upgradeSrc.optInt("monthly price", 0);
				upgrade.price = upgradeSrc.optInt("price", 0);
				upgrade.influenceInduceVector = DraftLoader.loadInfluences(null, upgradeSrc);
				upgrade.water = upgradeSrc.optInt("water");
				upgrade.power = upgradeSrc.optInt("power");
				upgrade.onlyOne = upgradeSrc.optBoolean("only one", false);
				if (upgradeSrc.has("animation"))
					upgrade.animationSpots = loadAnimations("animation", upgradeSrc);
				upgrade.neededAspectAmount = new int[CoverageAspect.values.length];
				upgrade.aspectCapacity = new int[CoverageAspect.values.length];
				loadAspectRaw(upgradeSrc, upgrade.neededAspectAmount, upgrade.aspectCapacity);

				upgrade.parent = draft;
				draft.upgrades.add(upgrade);
				Drafts.ALL.put(upgrade.id, upgrade);
			}
		}
	}

	@Override
	public final String[] getLoadingTags() {
		// Returns the nameTag of every BuildingType, in cachedValues() order.
		String[] tags = new String[BuildingType.cachedValues().length];
		for (int i = 0; i < BuildingType.cachedValues().length; i++)
			tags[i] = BuildingType.cachedValues()[i].nameTag;
		return tags;
	}

	@Override
	public final Draft load() throws JSONException {
		BuildingDraft draft = new BuildingDraft();
		super.loadDefaults(draft);
		// frames must be non-empty, because the build height default below reads frames[0].
		draft.frames = super.loadFrames("frames");
		draft.decoFrames = super.loadFrames("deco");
		draft.randomFrame = src.optBoolean("random frame", true);
		draft.width = src.getInt("width");
		draft.height = src.getInt("height");
		draft.needsRoad = src.optBoolean("needs road", true);
		draft.needsLand = src.optBoolean("needs land", true);
		draft.needsWater = src.optBoolean("needs water", false);
		draft.minWaterTiles = src.optInt("min water tiles", -1);
		draft.level = src.optInt("level", 1);
		draft.density = (float) src.optDouble("density", -1);

		// The default build height is the image height / 8 minus twice the width, at least 1. A 64
		// px frame on a width-2 building gives 8 - 4 = 4. A 16 px frame gives 1.
		draft.buildHeight = src.optInt("build height", (int) Math.max(Resources.IMAGE_WORLD.getHeight(draft.frames[0]) / 8f - draft.width * 2, 1f));
		draft.animation = src.optBoolean("animated", false);
		draft.price = src.optInt("price");
		// Negative prices are rejected only for plugin drafts.
		if (draft.price < 0 && draft.plugin) throw new JSONException("Negative price is not allowed");
		draft.monthlyPrice = src.optInt("monthly price");
		if (draft.monthlyPrice < 0 && draft.plugin) throw new JSONException("Negative monthly price is not allowed");
		// The default is -round(area * ln(buildHeight + 1)). A 2x2 building of height 4 gives
		// -round(4 * 1.609) = -6.
		draft.power = src.optInt("power", -Math.round(draft.height * draft.width * (float) Math.log(draft.buildHeight + 1)));
		draft.water = src.optInt("water", -Math.round(draft.height * draft.width * (float) Math.log(draft.buildHeight + 1)));
		draft.capacity = src.optInt("capacity", 0);
		draft.destroyable = src.optBoolean("destroyable", true);
		draft.maxCount = src.optInt("max count", -1);
		draft.priceFactor = (float) src.optDouble("price factor", -1);
		draft.influenceInduceVector = ((InfluenceDraft) Drafts.ALL.get("$inf.default")).induceVector;
		// Copying here keeps the edits made by loadType and the influence keys from reaching the
		// shared default vector.
		draft.influenceInduceVector = Arrays.copyOf(draft.influenceInduceVector, draft.influenceInduceVector.length);
		draft.waterWaste = (float) src.optDouble("water waste", 0);
		draft.drawGround = src.optBoolean("draw ground", false);
		draft.frameAlignmentArea = src.optBoolean("frame alignment area", false);
		// Defaults chain: "frame alignment area" implies frame alignment, and frame alignment
		// turns on rotation awareness and turns off selectable frames unless they are set
		// explicitly.
		draft.frameAlignment = src.optBoolean("frame alignment", draft.frameAlignmentArea);
		draft.rotationAware = src.optBoolean("rotation aware", draft.frameAlignment);
		draft.selectableFrames = src.optBoolean("selectable frames", !draft.frameAlignment);

		JSONArray carSpawners = src.optJSONArray("car spawner");
		if (carSpawners != null) {
			List<BuildingDraft.CarSpawnerDraft> carSpawnerDrafts = new ArrayList<>(carSpawners.length());
			for (int i = 0; i < carSpawners.length(); i++) {
				JSONObject spawnerJson = carSpawners.getJSONObject(i);
				BuildingDraft.CarSpawnerDraft spawnerDraft = new BuildingDraft.CarSpawnerDraft();

				JSONArray carIds = spawnerJson.getJSONArray("cars");
				List<CarDraft> carDrafts = new ArrayList<>(carIds.length());
				for (int c = 0; c < carIds.length(); c++) {
					String id = carIds.getString(c);
					CarDraft car = (CarDraft) Drafts.ALL.get(id);
					// Every car id must already be loaded, otherwise the whole building fails.
					if (car == null) throw new JSONException("Car id " + id + " could not be found!");
					carDrafts.add(car);
				}

				List<String> targetIds = null;
				JSONArray targets = spawnerJson.optJSONArray("targets");
				if (targets != null) {
					targetIds = new ArrayList<>(targets.length());
					for (int j = 0; j < targets.length(); j++) {
						targetIds.add(targets.optString(j));
					}
				}
				// Spawner ids are their index ("spawner0", "spawner1"). Count defaults to the
				// building width, radius to 16. targetIds stays null when "targets" is absent.
				spawnerDraft.id = "spawner" + i;
				spawnerDraft.cars = carDrafts.toArray(new CarDraft[0]);
				spawnerDraft.radius = spawnerJson.optInt("radius", 16);
				spawnerDraft.count = spawnerJson.optInt("count", draft.width);
				if (targetIds != null)
					spawnerDraft.targetIds = targetIds.toArray(new String[0]);

				carSpawnerDrafts.add(spawnerDraft);
			}
			draft.carSpawners = carSpawnerDrafts.toArray(new BuildingDraft.CarSpawnerDraft[0]);
		}

		// When "spawn" is present, all three of "p", "height" and "radius" are required.
		if (src.has("spawn")) {
			JSONObject spawn = src.getJSONObject("spawn");
			draft.spawnProb = (float) spawn.getDouble("p");
			draft.spawnHeight = (float) spawn.getDouble("height");
			draft.spawnRadius = (float) spawn.getDouble("radius");
		}
		loadSmoke(draft);
		loadAnimations(draft);
		loadType(draft);
		// JSON influence keys are applied on top of the type-adjusted vector, and then density is
		// forced to 0 whatever the JSON says.
		draft.influenceInduceVector = super.loadInfluences(draft.influenceInduceVector);
		draft.influenceInduceVector[InfluenceType.DENSITY.ordinal()] = 0;
		loadUpgrades(draft);
		draft.neededAspectAmount = new int[CoverageAspect.values.length];
		draft.aspectCapacity = new int[CoverageAspect.values.length];
		// Capacities start at -1 while needed amounts start at 0.
		Arrays.fill(draft.aspectCapacity, -1);

		// Set some needed defaults
		if (draft.buildingType == BuildingType.RESIDENTIAL) {
			// With 36 habitants, aspects 0 and 2 get 5 and 36, and aspect 1 also gets 5 from level
			// 2 up.
			draft.neededAspectAmount[0] = draft.habitants / 7;
			if (draft.level >= 2)
				draft.neededAspectAmount[1] = draft.habitants / 7;
			draft.neededAspectAmount[2] = draft.habitants;
		}
		if (draft.buildingType.rci) {
			draft.neededAspectAmount[3] = draft.habitants + draft.workers;
			// The capacity for aspect 3 is at least 10000, or twice the need when that is larger.
			draft.aspectCapacity[3] = Math.max(10000, draft.neededAspectAmount[3] * 2);
		}

		// Explicit aspect keys in the JSON override the defaults just set.
		loadAspectRaw(src, draft.neededAspectAmount, draft.aspectCapacity);

		if (draft.buildHeight > 32)
			throw new JSONException("Max building height is 32 but got " + draft.buildHeight + " for building draft " + draft.id);

		// Register drafts
		BuildingDraft oldDraft = (BuildingDraft) Drafts.ALL.get(draft.id);
		// An earlier draft with the same id is removed from its own type list and from BUILDINGS,
		// so a redefinition does not leave duplicates, even if its type changed.
		if (oldDraft != null) {
			if (oldDraft.buildingType.list != null)
				oldDraft.buildingType.list.remove(oldDraft);
			Drafts.BUILDINGS.remove(oldDraft);
		}
		if (draft.buildingType.list != null)
			draft.buildingType.list.add(draft);
		Drafts.BUILDINGS.add(draft);
		return draft;
	}

}
