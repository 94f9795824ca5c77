/*
 * Simulates three population levels per step. `calculate` derives targets from job counts,
 * residential space and happiness in a `BuildingSurvey` and from education coverage, moves each
 * level 10 % toward its target and promotes people from one level to the next. It also records the
 * space still wanted per level and awards XP for gains. `prepare` fetches the management component
 * and its coverage calculator before the first `nextDay`. `countPeopleInBuilding` shares a level's
 * population among its buildings by capacity.
 */
package info.zenromex.theotown.theotownmod.components;

import info.zenromex.theotown.theotownmod.components.coverage.CoverageCalculator;
import info.zenromex.theotown.theotownmod.components.management.DefaultManagement;
import info.zenromex.theotown.theotownmod.draft.BuildingType;
import info.zenromex.theotown.theotownmod.map.NeighborCity;
import info.zenromex.theotown.theotownmod.map.components.BuildingSurvey;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.map.components.People;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;

import java.io.IOException;
import java.util.List;

public final class DefaultPeople extends People {
	
	private DefaultManagement management;
	private CoverageCalculator coverageCalculator;
	
	/**
	 * Current population per level (0, 1, 2), kept as floats so that the 10 % steps accumulate;
	 * getters round it.
	 */
	public float[] people;
	public float[] peopleNeededSpace;
	
	public DefaultPeople() {
		people = new float[3];
		peopleNeededSpace = new float[3];
	}
	
	public DefaultPeople(JsonReader reader) throws IOException {
		this();

		// Reads keys "level0" to "level2" and a "needed space" array whose first three elements
		// are used and any extra ones skipped; unknown keys are skipped.
		while (reader.hasNext()) {
			String key = reader.nextName();
			for (int i = 0; i < 3; i++) {
				if (key.equals("level" + i)) {
					people[i] = reader.nextFloat();
					key = null; // Entry loaded
					break;
				}
			}
			if (key != null && key.equals("needed space")) {
				reader.beginArray();
				for (int i = 0; i < 3; i++) {
					peopleNeededSpace[i] = reader.nextFloat();
				}
				// Skip any further elements
				while (reader.hasNext()) {
					reader.skipValue();
				}
				reader.endArray();
				key = null; // Entry loaded
			}
			if (key != null) {
				reader.skipValue();
			}
		}
	}
	
	private static int getReachedEducationAmount(CoverageCalculator coverage, int level) {
		// Counts only places that are both reached and provided, e.g. 120 reached and 80 provided
		// give 80.
		return Math.min(coverage.getReachedAmount(level), coverage.getProvidedAmount(level));
	}
	
	@Override
	public final void prepare() {
		// Both references must be set before `super.prepare()` and `nextDay()` run, since
		// `calculate` reads the coverage calculator.
		management = (DefaultManagement) city.components[CityComponent.TYPE_MANAGEMENT];
		coverageCalculator = management.coverageCalculator;
		super.prepare();
		nextDay();
	}
	
	public final void calculate(BuildingSurvey buildingSurvey) {
		float[] apartment = new float[3];
		float[] residential = new float[3];
		float[] residentialFull = new float[3];
		for (int i = 0; i < 3; i++) {
			// Happiness of residential buildings minus 0.5, so it ranges from negative (unhappy)
			// to positive. A level with no space counts as fully happy and gives +0.5.
			apartment[i] = (buildingSurvey.getResidentialSpace(i, 0) > 0 ? buildingSurvey.getResidentialBuildingHappiness(i, 0) : 1f) - .5f;
			residential[i] = buildingSurvey.getResidentialSpace(i, 1);
			residentialFull[i] = buildingSurvey.getResidentialSpace(i, 1);
		}

		// Level 0 demand is jobs at levels 0 and 1 minus those already filled by level 1 people,
		// and level 1 demand likewise; level 2 demand is the level 2 jobs.
		float[] jobNeeds = new float[] {
				buildingSurvey.getJobs(0, 1) + buildingSurvey.getJobs(1, 1) - people[1],
				buildingSurvey.getJobs(1, 1) + buildingSurvey.getJobs(2, 1) - people[2],
				buildingSurvey.getJobs(2, 1) };
		
		List<NeighborCity> neighbors = city.neighbors;
		for (int i = 0; i < neighbors.size(); i++) {
			NeighborCity neighbor = neighbors.get(i);
			BuildingSurvey survey = neighbor.lightCityInfo.buildingSurvey;
			jobNeeds[0] += 0 * Math.max(survey.getJobs(0, 1) + survey.getJobs(1, 1) - neighbor.getInhabitants(1) - neighbor.getInhabitants(0), 0);
			jobNeeds[1] += 0 * Math.max(survey.getJobs(1, 1) + survey.getJobs(2, 1) - neighbor.getInhabitants(2) - neighbor.getInhabitants(1), 0);
			jobNeeds[2] += 0 * Math.max(survey.getJobs(2, 1) - neighbor.getInhabitants(2), 0);
		}
		
		// Calculate influence of homelessness
		for (int i = 0; i < 3; i++) {
			// Unhappy housing shrinks level 0 demand: happiness 0.3 gives -0.2 and scales it by
			// 0.6.
			if (apartment[i] < 0) {
				// Some apartmentless people should leave
				jobNeeds[0] *= 1 + 2 * apartment[i];
			}
		}

		// Level 0 target is job demand plus a happiness term plus a base inflow (20 + p) / (1 +
		// 0.000025·p²) that fades as p grows; at p = 200 the base inflow is 220 / 2 = 110.
		float[] newPeople = new float[3];

		// Greenhorns
		newPeople[0] = jobNeeds[0] + apartment[0] * (10 + 0.01f * people[0])
				+ (20 + people[0])
				/ (1 + 0.000025f * people[0] * people[0]);
		newPeople[0] = Math.max(newPeople[0], 0);
		// Space still needed is taken before clamping to the available residential space, so it
		// can exceed what exists.
		peopleNeededSpace[0] = newPeople[0] - residentialFull[0];
		newPeople[0] = Math.max(Math.min(newPeople[0], residential[0]),
				0);
		// Population moves only 10 % of the way toward the clamped target per step.
		newPeople[0] = people[0] + (newPeople[0] - people[0]) * 0.1f;
		// Levels are done in order because level 2 promotions are taken from `newPeople[1]`, which
		// level 1 has just set.
		for (int i = 1; i < 3; i++) {
			float proposal = jobNeeds[i];
			

			int slots = getReachedEducationAmount(coverageCalculator, 0);
			if (i == 2) {
				slots = Math.min(slots, getReachedEducationAmount(coverageCalculator, 1));
			}

			// Each reached education place supports up to 7 people at the higher level; level 2 is
			// also limited by level 1 education.
			proposal = Math.min(proposal, slots * 7f);

			// Get better/move away
			float delta = Math.min(proposal - people[i] + .01f * apartment[i] * people[i], newPeople[i - 1]);
			
			peopleNeededSpace[i] = proposal + delta - residentialFull[i];
			// Clamps the increase so that the level does not exceed its residential space, then
			// applies 10 % of it.
			delta = Math.min(people[i] + delta, residential[i])
					- people[i];
			delta *= 0.1f;

			// Promoted people leave the level below, so the total population does not change
			// through promotion.
			newPeople[i - 1] -= delta;
			newPeople[i] = Math.max(people[i] + delta, 0);
		}

		int xp = city.xp;
		// XP counts only rounded gains, weighted 1, 3 and 9 by level; level 2 rising from 10.4 to
		// 11.6 rounds to 10 → 12 and adds 18.
		xp += Math.max(Math.round(newPeople[0]) - Math.round(people[0]), 0);
		xp += Math.max(Math.round(newPeople[1])
				- Math.round(people[1]), 0) * 3;
		xp += Math.max(Math.round(newPeople[2])
				- Math.round(people[2]), 0) * 9;
		city.xp = xp;

		people[0] = newPeople[0];
		people[1] = newPeople[1];
		people[2] = newPeople[2];
	}

	@Override
	public final int getPeople(int level) {
		return Math.round(people[level]);
	}

	@Override
	public final float getPeopleNeededSpace(int level){
		return peopleNeededSpace[level];
	}
	
	public final float countPeopleInBuilding(Building building) {
		if (building.isWorking()){
			// Looks up management lazily, since this can be called when `prepare` has not set it
			// yet.
			if (management == null)
				management = (DefaultManagement) city.components[CityComponent.TYPE_MANAGEMENT];
			
			BuildingSurvey buildingSurvey = management.buildingSurvey;
			
			int level = building.getLevel();
			
			// Residential buildings are measured against residential space, others against jobs,
			// both from survey index 0.
			float space = building.draft.buildingType == BuildingType.RESIDENTIAL ? 
					buildingSurvey.getResidentialSpace(level, 0) : buildingSurvey.getJobs(level, 0);
					
			// Gives the building its share of the level's population in proportion to its own
			// people over the level's total space.
			return building.getOverallPeople() * people[level] / space;
		}else{
			return 0;
		}
	}
}
