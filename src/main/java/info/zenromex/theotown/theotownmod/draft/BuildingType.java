/*
 * Enumerates the building categories, each tied to a name tag, a list of BuildingDrafts from
 * Drafts (null for bus depot, destroyed and other), a Resources icon and an rci flag. The rci flag
 * is true only for residential, commercial, industrial, farm, both harbor types and decoration.
 * fromTag maps a tag back to its constant through a map built on first use. cachedValues keeps one
 * values() array, since values() returns a fresh copy on every call.
 */
package info.zenromex.theotown.theotownmod.draft;

import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.resources.Resources;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum BuildingType {
	RESIDENTIAL("residential", Drafts.RESIDENTIALS, Resources.ICON_RESIDENTIAL, true) {}, 
	COMMERCIAL("commercial", Drafts.COMMERCIALS, Resources.ICON_COMMERCIAL, true) {}, 
	INDUSTRIAL("industrial", Drafts.INDUSTRIALS, Resources.ICON_INDUSTRIAL, true) {}, 
	/**
	 * Farms and both harbor types report INDUSTRIAL as their base type; every other constant keeps
	 * the default, which returns itself.
	 */
	FARM("farm", Drafts.FARMS, Resources.ICON_FARM, true) {
		@Override
		public BuildingType getBaseType() {
			return INDUSTRIAL;
		}
	}, 
	HARBOR_IND("harbor ind",  Drafts.HARBORS, Resources.ICON_HARBOR, true) {
		@Override
		public BuildingType getBaseType() {
			return INDUSTRIAL;
		}
	},
	HARBOR_PIER("harbor pier",  Drafts.HARBOR_PIERS, Resources.ICON_HARBOR, true) {
		@Override
		public BuildingType getBaseType() {
			return INDUSTRIAL;
		}
	}, 
	PARK("park", Drafts.PARKS, Resources.ICON_PARK) {}, 
	SPORT("sport", Drafts.SPORTS, Resources.ICON_SPORTS) {}, 
	PUBLIC("public", Drafts.PUBLICS, Resources.ICON_PUBLIC) {}, 
	RELIGION("religion", Drafts.RELIGIONS, Resources.ICON_RELIGION) {}, 
	AWARD("award", Drafts.AWARDS, Resources.ICON_AWARD) {}, 
	ENERGY("energy", Drafts.ENERGY, Resources.ICON_ENERGY) {}, 
	WATER("water", Drafts.WATER, Resources.ICON_WATER) {}, 
	MEDIC("medic", Drafts.MEDIC, Resources.ICON_MEDIC) {}, 
	POLICE("police", Drafts.POLICE, Resources.ICON_POLICE) {},
	SWAT("swat", Drafts.SWAT, Resources.ICON_POLICE) {}, 
	FIRE_BRIGADE("fire brigade", Drafts.FIREBRIGADE, Resources.ICON_FIREDEPARTMENT) {}, 
	EDUCATION("education", Drafts.EDUCATION, Resources.ICON_EDUCATION) {}, 
	BUS_DEPOT("bus depot", null, Resources.ICON_TRANSPORT) {}, 
	DESTROYED("destroyed", null, Resources.ICON_REMOVE) {}, 
	DECORATION("decoration", Drafts.DECORATION, Resources.ICON_DECORATION, true) {}, 
	BUOY("buoy", Drafts.BUOY, Resources.ICON_HARBOR) {}, 
	RAILWAY_STATION("railway station", Drafts.RAILWAY_STATION, Resources.ICON_TRANSPORT) {}, 
	WASTE_DISPOSAL("waste disposal", Drafts.WASTE_DISPOSAL, Resources.ICON_WASTE_DISPOSAL), 
	BODY_DISPOSAL("body disposal", Drafts.BODY_DISPOSAL, Resources.ICON_MEDIC) {}, 
	MILITARY("military", Drafts.MILITARY, Resources.ICON_MILITARY), 
	AIRPORT("airport", Drafts.AIRPORT, Resources.ICON_CANCEL) {}, 
	OTHER("building", null, Resources.ICON_CANCEL) {};
	
	public final String nameTag;
	public final List<BuildingDraft> list;
	public final int icon;
	public final boolean rci;
	
	/**
	 * The three-argument form is used by all non-RCI categories and sets rci to false.
	 */
	BuildingType(String nameTag, List<BuildingDraft> list, int icon) {
		this(nameTag, list, icon, false);
	}
	
	BuildingType(String nameTag, List<BuildingDraft> list, int icon, boolean rci) {
		this.nameTag = nameTag;
		this.list = list;
		this.icon = icon;
		this.rci = rci;
	}
	
	public BuildingType getBaseType() {
		return this;
	}
	
	/**
	 * Filled once, on the first fromTag call, from every constant's nameTag.
	 */
	private static Map<String, BuildingType> tagToType;
	
	public static BuildingType fromTag(String tag) {
		if (tagToType == null) {
			tagToType = new HashMap<>();
			for (BuildingType value : values()) {
				tagToType.put(value.nameTag, value);
			}
		}
		
		// Returns null for an unknown tag; matching is exact, so the key is "harbor ind" with its
		// space, not the constant name HARBOR_IND.
		return tagToType.containsKey(tag) ? tagToType.get(tag) : null;
	}
	
	/**
	 * Filled on the first cachedValues call and then handed out as the same array each time.
	 */
	private static BuildingType[] cachedValues;
	
	public static BuildingType[] cachedValues() {
		if (cachedValues == null) {
			// Callers share this one array, so writing into it changes what every later call sees.
			cachedValues = values();
		}
		return cachedValues;
	}
}
