package info.zenromex.theotown.theotownmod.components.management.attribute;

import info.zenromex.theotown.theotownmod.components.coverage.CoverageCalculator;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.Zone;
import info.zenromex.theotown.theotownmod.map.components.BuildingSurvey;
import info.zenromex.theotown.theotownmod.map.components.InfluenceType;
import info.zenromex.theotown.theotownmod.map.objects.Building;

/**
 * Contains all data needed for all happinesses to calculate.
 *
 */
public final class HappinessContext {
	
	/**
	 * Filled by HappinessCalculator.getHappinessContext.
	 */
	public Zone zone;
	public int level;
	public float[] influences; // must have InfluenceType.cachedValues().length elements
	public float[] generalInfluences; // must have InfluenceType.cachedValues().length elements
	public BuildingSurvey survey;
	public CoverageCalculator coverageCalculator;
	public City city;
	public Building building; // set if related to a specific building
	public float density;
	/**
	 * Rounded from width × height × density.
	 */
	public int people;
	public ConcreteAttributeContainer attributeContainer; // set if related to a specific building

	/**
	 * Only the arrays are allocated. Every other field stays null or 0 until filled.
	 */
	public HappinessContext() {
		influences = new float[InfluenceType.cachedValues().length];
		generalInfluences = new float[InfluenceType.cachedValues().length];
	}
	
	/**
	 * The arrays are stored as passed, not copied. building, density, people and
	 * attributeContainer are left unset.
	 */
	public HappinessContext(Zone zone, int level,
			float[] influences, float[] generalInfluences, BuildingSurvey survey,
			CoverageCalculator coverageCalculator,
			City city) {
		super();
		this.zone = zone;
		this.level = level;
		this.influences = influences;
		this.generalInfluences = generalInfluences;
		this.survey = survey;
		this.coverageCalculator = coverageCalculator;
		this.city = city;
	}
	
	
}
