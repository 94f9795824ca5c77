/*
 * Describes a building type as plain public fields: footprint, costs, supply needs, zone, type,
 * animation and smoke spots, car spawners and optional upgrades. No constructor or checks exist,
 * so every field keeps its Java default until something sets it.
 */
package info.zenromex.theotown.theotownmod.draft;

import info.zenromex.theotown.theotownmod.map.Zone;

import java.util.List;

public final class BuildingDraft extends ViewportDraft {
	public Zone zone;
	public int width, height, buildHeight, price, monthlyPrice, buildTime, water, habitants, power, densityLevel, minWaterTiles, maxCount;
	public int capacity, workers;
	public float waterWaste;
	public float density;
	public boolean frameAlignment, frameAlignmentArea, needsRoad, autoBuild, destroyable, needsLand, needsWater, conductive, rotationAware, selectableFrames, animation, drawGround;
	public int[] decoFrames, aspectCapacity, neededAspectAmount, influenceInduceVector;
	/**
	 * randomFrame starts true; every other boolean here starts false until set.
	 */
	public boolean randomFrame = true;
	public int level;
	public List<AnimationSpot> animationSpots;
	public int[][] animationSpotIndices;
	public BuildingType buildingType;

	public List<SmokeSpot> smokeSpots;
	
	public float spawnHeight, spawnProb;
	public float spawnRadius;
	public CarSpawnerDraft[] carSpawners;
	
	public List<UpgradeDraft> upgrades;
	
	public float priceFactor;
	
	/**
	 * Upgrades count as present whenever the list exists, even if it is empty; only a null list
	 * means none.
	 */
	public boolean hasUpgrades() {
		return upgrades != null;
	}
	
	/**
	 * One car spawner of the building: the cars it may use, a count and radius, its own id and the
	 * ids of its targets.
	 */
	public static final class CarSpawnerDraft {
		public CarDraft[] cars;
		public int count, radius;
		public String id;
		public String[] targetIds;
	}
}
