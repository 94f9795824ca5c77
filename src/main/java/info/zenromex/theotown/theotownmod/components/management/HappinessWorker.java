/*
 * Scans every building once per call. It creates attribute containers for new zone buildings and
 * blends each finished building's attribute values toward fresh evaluations. It may empty very
 * unhappy buildings, and it totals capacity, building counts and happiness per zone and level. A
 * second pass computes people-weighted variances around the first pass's means. The new survey
 * carries the counts, the mean happiness and its change from the passed survey; it is handed to
 * the people and demand components before being returned. city, happinessCalculator and
 * defaultPeople must be set before work is called.
 */
package info.zenromex.theotown.theotownmod.components.management;

import info.zenromex.theotown.theotownmod.components.DefaultDemand;
import info.zenromex.theotown.theotownmod.components.DefaultPeople;
import info.zenromex.theotown.theotownmod.components.management.attribute.Attribute;
import info.zenromex.theotown.theotownmod.components.management.attribute.AttributeFactory;
import info.zenromex.theotown.theotownmod.components.management.attribute.ConcreteAttributeContainer;
import info.zenromex.theotown.theotownmod.components.management.attribute.HappinessCalculator;
import info.zenromex.theotown.theotownmod.components.management.attribute.HappinessContext;
import info.zenromex.theotown.theotownmod.draft.BuildingType;
import info.zenromex.theotown.theotownmod.map.BuildingList;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.components.BuildingSurvey;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.util.MinimumSelector;
import info.zenromex.theotown.theotownmod.util.SafeListAccessor;

import java.util.Arrays;
import java.util.List;

public final class HappinessWorker {

	City city;
	HappinessCalculator happinessCalculator;
	DefaultPeople defaultPeople;

	// The scan results
	/** Per level: 0-2 habitants and workers of finished buildings, 3-5 number of finished buildings,
	 * 6-8 habitants and workers of buildings under construction */
	int[] residential = new int[9];
	/**
	 * Same nine-slot layout as residential.
	 */
	int[] commercial = new int[9];
	int[] industrial = new int[9];
	/**
	 * Per level, the sum of capacity times happiness over finished buildings; this sum is not
	 * divided by the capacity.
	 */
	float[] residentialHappiness = new float[3];
	float[] commercialHappiness = new float[3];
	float[] industrialHappiness = new float[3];
	/**
	 * Set to null when a scan finds no happiness value; in that case the value and building fields
	 * below keep their previous contents.
	 */
	public Attribute lowestHappiness;
	public float lowestHappinessValue;
	public Building lowestHappinessBuilding;
	/**
	 * The candidate for the lowest value during a scan; it is published as lowestHappinessBuilding
	 * only if a minimum was found.
	 */
	Building lowHappinessBuilding;
	// Tools
	MinimumSelector<Attribute> globalHappinessSelector = new MinimumSelector<>();
	MinimumSelector<Attribute> localHappinessSelector = new MinimumSelector<>();
	HappinessContext happinessContext = new HappinessContext();
	HappinessContext newBuildingContext = new HappinessContext();
	/**
	 * Indexed in parallel with AttributeFactory.attributes and each container's values.
	 */
	float[] variances = new float[AttributeFactory.countAttributes()];
	float[] means = new float[variances.length];
	float[] counts = new float[variances.length];

	public HappinessWorker() {
		Arrays.fill(means, -1f);
	}

	public final BuildingSurvey work(BuildingSurvey ratedSurvey) {
		// Reset the metrics
		Arrays.fill(means, 0f);
		Arrays.fill(variances, 0f);
		Arrays.fill(counts, 0f);
		Arrays.fill(residential, 0);
		Arrays.fill(commercial, 0);
		Arrays.fill(industrial, 0);
		Arrays.fill(residentialHappiness, 0);
		Arrays.fill(commercialHappiness, 0);
		Arrays.fill(industrialHappiness, 0);
		globalHappinessSelector.clear();
		localHappinessSelector.clear();
		lowHappinessBuilding = null;
		// Result
		float totalPeople = 0;
		float totalHappiness = 0;
		float happiness;
		float people;
		// Attributes are evaluated against this copy, and its properties become the result's
		// properties.
		BuildingSurvey lastRatedSurvey = new BuildingSurvey(ratedSurvey);
		AttributeFactory.prepare();
		List<Attribute> attributes = AttributeFactory.attributes;
		BuildingList buildings = city.buildings;
		for (Building building : new SafeListAccessor<>(buildings)) {
			ConcreteAttributeContainer container = (ConcreteAttributeContainer) building.attributeContainer;
			// If container is not available, create one for the rci zone and the new building
			if (container == null && building.draft.buildingType.rci
					&& building.draft.buildingType != BuildingType.DECORATION && !building.isEmpty) {
				container = new ConcreteAttributeContainer();
				happinessCalculator.getHappinessContext(newBuildingContext, building);
				// Evaluate the attributes for the first time and reset the deltas
				HappinessContext happinessContext = newBuildingContext;
				AttributeFactory.prepare();
				List<Attribute> attributes1 = AttributeFactory.attributes;
				float[] values = container.values;
				float[] deltas = container.deltas;
				for (int i = 0; i < attributes1.size(); i++) {
					Attribute attribute = attributes1.get(i);
					// The first evaluation sets the value directly and starts with no change.
					values[i] = attribute.evaluateFirstTime(happinessContext);
					deltas[i] = 0;
				}
				container.calculateStats();
				building.attributeContainer = container;
			}
			// Avoid empty lots and buildings without container
			if (building.isEmpty || container == null)
				continue;
			int level = building.getLevel();
			people = defaultPeople.countPeopleInBuilding(building);
			boolean underConstruction = building.inConstruction();
			happiness = 0;
			// Buildings under construction keep happiness 0 and their attributes unchanged, and
			// they are counted only in slots 6 to 8.
			if (!underConstruction) {
				// Update the container
				happinessCalculator.getHappinessContext(happinessContext, building);
				happinessContext.survey = lastRatedSurvey;
				happinessContext.people = Math.round(people);
				// Update the attribute values and their deltas
				HappinessContext happinessContext = this.happinessContext;
				AttributeFactory.prepare();
				List<Attribute> attributes1 = AttributeFactory.attributes;
				float[] values = container.values;
				float[] deltas = container.deltas;

				// When people cannot leave, happiness attributes that have a value are floored at
				// 0.25.
				float min = happinessCalculator.city.mode.peopleMayLeave() ? 0f : 0.25f;
				for (int i = 0; i < attributes1.size(); i++) {
					Attribute attribute = attributes1.get(i);
					// Interpolate the new value with the old: p=current value, r=adjust ratio, v (value)
					float p = values[i];
					float v = attribute.evaluate(happinessContext);
					if (v >= 0 && attribute.happiness)
						v = Math.max(v, min);
					if (p >= 0) {
						if (v >= 0) {
							float r = attribute.adjustRatio;
							// Example: p = 0.5, v = 0.9, r = 0.25 gives next = 0.375 + 0.225 = 0.6
							// and a delta of 0.1.
							float next = p * (1 - r) + v * r;
							deltas[i] = next - values[i];
							values[i] = next;
						} else {
							// A negative evaluation marks the attribute as not applying: the value
							// becomes -1 and the delta 0.
							values[i] = -1;
							deltas[i] = 0;
						}
					} else {
						// Change to existence
						values[i] = v;
					}
				}
				container.calculateStats();
				happiness = container.getHappiness();
				// Very unhappy buildings may be left by their people
				if (city.mode.peopleMayLeave() && happiness < 0.2) {
					// Four squarings raise the random number to the 16th power, which pushes it
					// toward 0. With happiness 0.1 the building is left when rnd exceeds 0.5,
					// meaning the uniform draw is above about 0.958, roughly a 4% chance per scan.
					float rnd = Resources.RND.nextFloat();
					rnd *= rnd;
					rnd *= rnd;
					rnd *= rnd;
					rnd *= rnd;
					if (happiness * 5 < rnd) {
						// A building emptied here adds nothing to the totals or counters of this
						// scan and is skipped in the variance pass.
						building.isEmpty = true;
						continue;
					}
				}
				// Weighted by the number of people, so crowded buildings count more toward the
				// city's average.
				totalHappiness += people * happiness;
				// Update the selectors for the extreme happiness values
				float[] value = container.values;
				// Only happiness attributes with a value count toward the means and the minimum;
				// the building is remembered whenever assume returns true.
				for (int i = 0; i < value.length; i++)
					if (value[i] >= 0 && attributes.get(i).happiness) {
						if (globalHappinessSelector.assume(attributes.get(i), value[i]))
							lowHappinessBuilding = building;
						means[i] += value[i] * people;
						counts[i] += people;
					}
			}
			// Counters
			int amount = building.draft.habitants + building.draft.workers;
			switch (building.draft.buildingType.getBaseType()) {
			case RESIDENTIAL:
				residential[level + (underConstruction ? 6 : 0)] += amount;
				if (!underConstruction) {
					residential[level + 3]++;
					residentialHappiness[level] += amount * happiness;
				}
				break;
			case COMMERCIAL:
				commercial[level + (underConstruction ? 6 : 0)] += amount;
				if (!underConstruction) {
					commercial[level + 3]++;
					commercialHappiness[level] += amount * happiness;
				}
				break;
			case INDUSTRIAL:
				industrial[level + (underConstruction ? 6 : 0)] += amount;
				if (!underConstruction) {
					industrial[level + 3]++;
					industrialHappiness[level] += amount * happiness;
				}
				break;
			}
			totalPeople += people;
		}
		if (totalPeople > 0) {
			// With people present, happiness becomes the change from the passed survey's rating;
			// with none, the rating is 0.5 and the change 0.
			totalHappiness /= totalPeople;
			happiness = totalHappiness - ratedSurvey.ratingValue;
		} else {
			totalHappiness = 0.5f;
			happiness = 0;
		}
		// A mean with no weighted people becomes -1.
		for (int i = 0; i < means.length; i++)
			if (counts[i] > 0)
				means[i] /= counts[i];
			else
				means[i] = -1;
		// Now the variances
		for (Building building : new SafeListAccessor<>(buildings)) {
			ConcreteAttributeContainer container = (ConcreteAttributeContainer) building.attributeContainer;
			// Uses the same filter as the means, so buildings emptied in the first pass are
			// excluded.
			if (building.isEmpty || container == null || building.inConstruction())
				continue;
			people = defaultPeople.countPeopleInBuilding(building);
			float[] value = container.values;
			for (int i = 0; i < value.length; i++) {
				if (value[i] < 0 || !attributes.get(i).happiness)
					continue;
				float diff = value[i] - means[i];
				variances[i] += diff * diff * people;
			}
		}
		// A variance with no weighted people stays 0.
		for (int i = 0; i < means.length; i++)
			if (counts[i] > 0)
				variances[i] /= counts[i];
		BuildingSurvey result = new BuildingSurvey(residential, commercial, industrial, residentialHappiness,
				commercialHappiness, industrialHappiness, totalHappiness, happiness);
		result.properties = lastRatedSurvey.properties;
		((DefaultPeople) city.components[9]).calculate(result);
		((DefaultDemand) city.components[CityComponent.TYPE_DEMAND]).calculate(result);

		// Assign the extreme values
		if (globalHappinessSelector.hasResult()) {
			lowestHappiness = globalHappinessSelector.getMinimum();
			lowestHappinessValue = globalHappinessSelector.minValue;
			lowestHappinessBuilding = lowHappinessBuilding;
		} else
			lowestHappiness = null;
		return result;
	}
}
