/*
 * Lists each kind of map influence with title and text resource ids, an icon id, a tag string, a
 * positive flag and a weight factor. The constructors chain: four arguments set factor 1 and
 * positive true, and five arguments keep positive true. An entry with name id 0 counts as hidden.
 * cachedValues returns one shared array so repeated lookups avoid copying values().
 */
package info.zenromex.theotown.theotownmod.map.components;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.resources.Resources;

public enum InfluenceType {
	
	/**
	 * Pollution, noise and radioactivity are the only entries built with isPositive false, each
	 * with factor 1.
	 */
	POLLUTION(R.string.influence_pollution_title, R.string.influence_pollution_text, Resources.ICON_POLLUTION, "influence pollution", false, 1f),
	NOISE(R.string.influence_noise_title, R.string.influence_noise_text, Resources.ICON_NOISE, "influence noise", false, 1f),
	HEALTH(R.string.influence_health_title, R.string.influence_health_text, Resources.ICON_MEDIC, "influence health"),
	POLICE(R.string.influence_police_title, R.string.influence_police_text, Resources.ICON_POLICE, "influence police"),
	FIREDEPARTMENT(R.string.influence_firedep_title, R.string.influence_firedep_text, Resources.ICON_FIREDEPARTMENT, "influence fire department"),
	PARK(R.string.influence_park_title, R.string.influence_park_text, Resources.ICON_PARK, "influence park"),
	SPORT(R.string.influence_sport_title, R.string.influence_sport_text, Resources.ICON_SPORTS, "influence sport"),
	EDUCATION_LOW(R.string.influence_education_low_title, R.string.influence_education_low_text, Resources.ICON_EDUCATION_LOW, "influence education low"),
	EDUCATION_HIGH(R.string.influence_education_high_title, R.string.influence_education_high_text, Resources.ICON_EDUCATION_HIGH, "influence education high"),
	CULTURE(R.string.influence_culture_title, R.string.influence_culture_text, Resources.ICON_PUBLIC, "influence culture"),
	MANAGEMENT(R.string.influence_management_title, R.string.influence_management_text, Resources.ICON_PUBLIC, "influence management"),
	RELIGION(R.string.influence_religion_title, R.string.influence_religion_text, Resources.ICON_RELIGION, "influence religion"),
	/**
	 * Zero title and text ids make these entries hidden.
	 */
	PASSENGER_BUS(0, 0, Resources.ICON_PUBLICTRANSPORT, "influence passenger bus"),
	PASSENGER_TRAIN(0, 0, Resources.ICON_PUBLICTRANSPORT, "influence passenger train"),
	/**
	 * Residential, commercial and industrial use factor 0.5; every entry given no factor uses 1.
	 */
	RESIDENTIAL(0, 0, Resources.ICON_RESIDENTIAL, "influence residential", .5f),
	COMMERCIAL(0, 0, Resources.ICON_COMMERCIAL, "influence commercial", .5f),
	INDUSTRIAL(0, 0, Resources.ICON_INDUSTRIAL, "influence industrial", .5f),
	LEVEL_LOW(0, 0, 0, "influence level0"),
	LEVEL_MIDDLE(0, 0, 0, "influence level1"),
	LEVEL_HIGH(0, 0, 0, "influence level2"),
	DENSITY(0, 0, 0, "density"),
	RADIOACTIVITY(R.string.influence_radioactive_title, R.string.influence_radioactive_text, Resources.ICON_DISASTER_NUKE, "influence radioactive", false, 1f), 
	NATURE(0, 0, 0, "influence nature"),
	WASTE_DISPOSAL(0, 0, Resources.ICON_WASTE_DISPOSAL, "influence waste disposal"),
	BODY_DISPOSAL(0, 0, Resources.ICON_MEDIC, "influence body disposal")
	;
	
	/**
	 * Filled lazily on first call and shared afterwards, so writing into the returned array
	 * changes it for every later caller.
	 */
	static private InfluenceType[] cachedValues;
	
	public final int nameId;
	public final int textId;
	public final int iconId;
	public final String tag;
	public final boolean isPositive;
	public final float factor;
	
	private InfluenceType(int nameId, int textId, int iconId, String tag) {
		this(nameId, textId, iconId, tag, 1f);
	}
	
	private InfluenceType(int nameId, int textId, int iconId, String tag, float factor) {
		this(nameId, textId, iconId, tag, true, factor);
	}
	
	private InfluenceType(int nameId, int textId, int iconId, String tag, boolean isPositive, float factor) {
		this.nameId = nameId;
		this.textId = textId;
		this.iconId = iconId;
		this.tag = tag;
		this.isPositive = isPositive;
		this.factor = factor;
	}
	
	/**
	 * True only for entries built with a zero name id.
	 */
	public final boolean isHidden() {
		return nameId == 0;
	}
	
	public static InfluenceType[] cachedValues() {
		if (cachedValues == null)
			cachedValues = InfluenceType.values();
		return cachedValues;
	}
}
