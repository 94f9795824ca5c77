/*
 * Shades tiles by one or more influence types from the city's Influence component. Each added type
 * keeps a matching entry in influences, factors, minValues and maxValues. A tile's intensity is
 * the product, over all types, of its value scaled to [0,1] and flipped for negative types. The
 * first added type decides the icon, the fixed value of bare tiles and whether the overlay is
 * inverted. At least one type must therefore be added before drawing.
 */
package info.zenromex.theotown.theotownmod.tools.marker;

import info.zenromex.theotown.theotownmod.draft.BuildingType;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.Zone;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.map.components.Influence;
import info.zenromex.theotown.theotownmod.map.components.InfluenceType;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Color;
import info.zenromex.theotown.theotownmod.stapel2d.util.IntList;

import java.util.ArrayList;
import java.util.List;

public final class InfluenceMarker implements BuildToolMarker {
	/**
	 * Holds InfluenceType ordinals, indexed in step with factors and the two value lists.
	 */
	public IntList influences;
	/**
	 * Holds 1 for a positive type and 0 for a negative one, used as a blend weight.
	 */
	private IntList factors;
	private List<Float> maxValues;
	private List<Float> minValues;
	private Influence influence;
	private Color color;
	
	public InfluenceMarker(City city) {
		this(city, Colors.GREEN);
	}
	
	public InfluenceMarker(City city, InfluenceType influenceType) {
		this(city, influenceType, Colors.GREEN);
	}
	
	private InfluenceMarker(City city, InfluenceType influenceType, Color color) {
		this(city, color);
		addInfluence(influenceType);
	}
	
	private InfluenceMarker(City city, Color color) {
		this.influence = (Influence) city.components[CityComponent.TYPE_INFLUENCE];
		this.color = color;
		influences = new IntList();
		factors = new IntList();
		minValues = new ArrayList<>();
		maxValues = new ArrayList<>();
	}
	
	/**
	 * Rescales x from [min,max], then keeps it for positive types or mirrors it for negative ones.
	 * addInfluence always sets min to 0 and max to 1, so a negative type with x = 0.3 gives 0.7.
	 */
	private float calculateIntensityFromInfluence(float x, int idx) {
		float min = minValues.get(idx);
		float max = maxValues.get(idx);
		int positive = factors.data[idx];
		float intensity = (x - min) / (max - min);
		return positive * intensity + (1f - positive) * (1f - intensity);
	}
	
	/**
	 * Appends to all four lists together so their indices stay aligned.
	 */
	public final void addInfluence(InfluenceType influence) {
		influences.add(influence.ordinal());
		minValues.add(0f);
		maxValues.add(1f);
		factors.add(influence.isPositive ? 1 : 0);
	}

	@Override
	public final float getBuildingIntensity(Tile tile) {
		// Multiplies the 0/1 factors, giving 1 only if every type is positive, 0 if any is
		// negative, and 1 when no types are added.
		float value = 1f;
		for (int i = 0; i < influences.size; i++)
			value *= factors.data[i];
		return value;
	}

	@Override
	public final Color getColor() {
		return color;
	}

	@Override
	public final int getIcon() {
		InfluenceType[] types = InfluenceType.cachedValues();
		return types[influences.data[0]].iconId;
	}

	@Override
	public final float getIntensity(Tile tile, int x, int y) {
		float value;
		
		// Bare unzoned tiles skip the lookup and get 1 for a positive first type or 0 for a
		// negative one. Other tiles multiply per type, so positive 0.5 and negative 0.2 give 0.5 ×
		// 0.8 = 0.4.
		if (tile.zone == Zone.NONE && tile.building == null) {
			if (InfluenceType.cachedValues()[influences.data[0]].isPositive)
				value = 1f;
			else
				value = 0f;
		} else {
			value = 1f;
			for (int i = 0; i < influences.size; i++) {
				int idx = influences.data[i];
				value *= calculateIntensityFromInfluence(influence.getInfluence(x, y, idx), i);
			}
		}
		return value;
	}

	@Override
	public final float getTempIntensity(Tile tile, int x, int y) {
		float value;
		
		if (tile.zone == Zone.NONE && tile.building == null) {
			if (InfluenceType.cachedValues()[influences.data[0]].isPositive)
				value = 1f;
			else
				value = 0f;
		} else {
			value = 1f;
			for (int i = 0; i < influences.size; i++) {
				int idx = influences.data[i];
				// Same steps as getIntensity, but the values come from getTempInfluence.
				value *= calculateIntensityFromInfluence(influence.getTempInfluence(x, y, idx), i);
			}
		}
		return value;
	}

	@Override
	public final boolean ignoreBuilding(Tile tile) {
		Building building = tile.building;
		return building != null && building.draft.buildingType == BuildingType.DESTROYED;
	}

	@Override
	public final boolean markBuilding(Tile tile) {
		for (int i = 0; i < influences.size; i++)
			if (tile.building.getInfluenceInduceVector()[influences.data[i]] > 0)
				return true;
		
		return false;
	}

	@Override
	public final float overlayAlpha(Tile tile, int x, int y) {
		Building building = tile.building;
		float value;
		// Unlike overlayTempAlpha, this treats destroyed buildings as bare tiles. Such tiles get
		// the product, inverted when the first type is negative, and all other tiles are fully
		// opaque.
		if (tile.zone == Zone.NONE && (building == null || building.draft.buildingType == BuildingType.DESTROYED)) {
			value = 1f;
			for (int i = 0; i < influences.size; i++) {
				int idx = influences.data[i];
				value *= calculateIntensityFromInfluence(influence.getInfluence(x, y, idx), i);
			}
			if (!InfluenceType.cachedValues()[influences.data[0]].isPositive)
				value = 1f - value;
		} else
			value = 1f;
		return value;
	}

	@Override
	public final float overlayTempAlpha(Tile tile, int x, int y) {
		float value;
		if (tile.zone == Zone.NONE && tile.building == null) {
			value = 1f;
			for (int i = 0; i < influences.size; i++) {
				int idx = influences.data[i];
				value *= calculateIntensityFromInfluence(influence.getTempInfluence(x, y, idx), i);
			}
			if (!InfluenceType.cachedValues()[influences.data[0]].isPositive)
				value = 1f - value;
		} else
			value = 1f;
		return value;
	}

	@Override
	public final boolean useOverlay(Tile tile) {
		return true;
	}

}
