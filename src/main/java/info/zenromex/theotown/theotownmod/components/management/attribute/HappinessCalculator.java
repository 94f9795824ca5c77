package info.zenromex.theotown.theotownmod.components.management.attribute;

import info.zenromex.theotown.theotownmod.components.management.DefaultManagement;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.Zone;
import info.zenromex.theotown.theotownmod.map.components.Influence;
import info.zenromex.theotown.theotownmod.map.components.InfluenceType;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.stapel2d.util.MinimumSelector;
import info.zenromex.theotown.theotownmod.util.WeightedAverageCalculator;

import java.util.List;

public final class HappinessCalculator {
	
	public DefaultManagement mgm;
	public City city;
	public Influence influence;
	
	/**
	 * Shared across calls, so calculateHappiness must clear it before adding values.
	 */
	private WeightedAverageCalculator averageCalculator = new WeightedAverageCalculator();
	
	/**
	 * Calculates the general happiness of one building
	 * as the geometric mean of its happiness attribute values
	 */
	public static float calculateHappiness(ConcreteAttributeContainer container) {
		// prepare() must run before the attribute list is read. Container slot i is taken to
		// belong to attribute i.
		AttributeFactory.prepare();
		List<Attribute> list = AttributeFactory.attributes;
		float[] values = container.values;
		float product = 1f;
		int activeAttributes = 0;
		for (int i = 0; i < values.length; i++) {
			Attribute a = list.get(i);
			if (values[i] >= 0 && a.happiness) {
				product *= values[i];
				activeAttributes++;
			}
		} 
		// Geometric mean of the non-negative happiness values. For example, 0.25 and 1 give
		// sqrt(0.25) = 0.5. A single 0 drives the result to 0. Yields -1 when none apply.
		return activeAttributes > 0 ? (float) Math.pow(product, 1f / activeAttributes) : -1;
	}
	
	/**
	 * Calculates the average of all applicable happiness attributes for the context.
	 * @param selector to be updated with assumes if not null
	 * @param returnUnvisible whether invisible attributes are included
	 */
	public final float calculateHappiness(HappinessContext context, MinimumSelector<Attribute> selector, boolean returnUnvisible) {
		AttributeFactory.prepare();
		List<Attribute> list = AttributeFactory.attributes;
		averageCalculator.clear();
		for (int i = 0; i < list.size(); i++) {
			Attribute a = list.get(i);
			// Invisible attributes count only when returnUnvisible is set. Negative results mean
			// "not applicable" and are left out of both the selector and the average.
			if (a.happiness && (a.visible || returnUnvisible)) {
				float val = a.evaluate(context);
				if (val >= 0) {
					if (selector != null)
						selector.assume(a, val);
					averageCalculator.addValue(val);
				}
			}
		}
		return averageCalculator.getResult();
	}
	
	/**
	 * Fills the happiness context with values in order to be able
	 * to check if there is happiness for a specific building or plot
	 * @param context if null a new HappinessContext instance will be created
	 */
	public final HappinessContext getHappinessContext(HappinessContext context, Zone base, int level, int x, int y, int w, int h, float density) {
		// mgm, influence and city must be set before this is called. A new context gets one slot
		// per InfluenceType.
		if (context == null) context = new HappinessContext(base, level, new float[InfluenceType.cachedValues().length], new float[InfluenceType.cachedValues().length], mgm.buildingSurvey, mgm.coverageCalculator, city);
		float[] inf = context.influences;
		float[] generalInf = context.generalInfluences;
		// Local influences are clamped to [0, 1]. Attributes rely on this range.
		for (int t = 0; t < InfluenceType.cachedValues().length; t++) inf[t] = Math.max(Math.min(influence.getInfluence(x, y, w, h, t), 1f), 0f);
		influence.getGeneralInfluences(generalInf);
		context.zone = base;
		context.level = level;
		context.survey = mgm.buildingSurvey;
		context.coverageCalculator = mgm.coverageCalculator;
		context.city = city;
		context.density = density;
		// For example, a 2 × 2 area at density 3.5 gives round(14.0) = 14 people.
		context.people = Math.round(w * density * h);
		// building and attributeContainer are not touched here. A reused context keeps whatever
		// they held before.
		return context;
	}
	
	/**
	 * Enlarges the context by main values taken from the given building
	 */
	public final HappinessContext getHappinessContext(HappinessContext context, Building building) {
		// The building's draft supplies zone, size and density, so both building fields are set
		// together.
		context = getHappinessContext(context, building.draft.zone, building.getLevel(), building.x, building.y, building.draft.width, building.draft.height, building.draft.density);
		context.building = building;
		context.attributeContainer = (ConcreteAttributeContainer) building.attributeContainer;
		return context;
	}

}
