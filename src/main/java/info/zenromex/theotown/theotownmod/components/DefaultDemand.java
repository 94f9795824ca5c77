/*
 * Computes demand for three zone types (residential, commercial, industrial) at three levels from
 * a building survey and the population. Working arrays hold nine entries indexed level*3+type. Raw
 * demand is needed space minus existing space, adjusted by happiness for commercial and
 * industrial. It is then log-compressed and modulated by a slow cosine over days. Finally it is
 * scaled by the configurable multiplier and offset. Building demand then matches demand when
 * positive, and turns negative only once supply clearly exceeds need.
 */
package info.zenromex.theotown.theotownmod.components;

import info.zenromex.theotown.theotownmod.map.NeighborCity;
import info.zenromex.theotown.theotownmod.map.components.BuildingSurvey;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.map.components.Date;
import info.zenromex.theotown.theotownmod.map.components.Demand;
import info.zenromex.theotown.theotownmod.map.components.People;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public final class DefaultDemand extends Demand {

	public float[] residential = new float[3];
	public float[] commercial = new float[3];
	public float[] industrial = new float[3];

	private float[] resBuilding = new float[3];
	private float[] comBuilding = new float[3];
	private float[] indBuilding = new float[3];

	/**
	 * offset and multiplier are indexed type*3+level, unlike the working arrays; by default
	 * multiplier is 1 and offset 0.
	 */
	public int[] offset = new int[9];
	public int[] multiplier = new int[9];
	
	/**
	 * Indexed level*3+type: 0 is residential level 0, 1 commercial level 0, 2 industrial level 0,
	 * 3 residential level 1, and so on.
	 */
	private float[] happinesses = new float[9];
	private float[] amount = new float[9];
	private float[] newDemands = new float[9];
	private float[] badHappinessFactors = new float[9];

	private BuildingSurvey survey;

	public DefaultDemand() {
		Arrays.fill(multiplier, 1);
	}

	public DefaultDemand(JsonReader reader) throws IOException {
		this();
		while (reader.hasNext()) {
			String name = reader.nextName();
			switch (name) {
			case "demands":
				// Expects three residential, then three commercial, then three industrial values;
				// any further values are skipped.
				reader.beginArray();
				for (int i = 0; i < 3; i++) {
					residential[i] = reader.nextFloat();
				}
				for (int i = 0; i < 3; i++) {
					commercial[i] = reader.nextFloat();
				}
				for (int i = 0; i < 3; i++) {
					industrial[i] = reader.nextFloat();
				}
				while (reader.hasNext()) {
					reader.skipValue();
				}
				reader.endArray();
				break;
			case "offset":
				reader.beginArray();
				for (int i = 0; i < 9; i++) {
					offset[i] = reader.nextInt();
				}
				while (reader.hasNext()) {
					reader.skipValue();
				}
				reader.endArray();
				break;
			case "multiplier":
				reader.beginArray();
				for (int i = 0; i < 9; i++) {
					multiplier[i] = reader.nextInt();
				}
				while (reader.hasNext()) {
					reader.skipValue();
				}
				reader.endArray();
				break;
			default:
				reader.skipValue();
				break;
			}
		}
	}

	/**
	 * Magnitudes under 10 pass unchanged; otherwise the result lies between 10/|value| and 1. For
	 * value 40 that is 0.25 to 1, so demand swings between 10 and 40. The period is 60+7j days,
	 * and level i shifts the phase by 10 days.
	 */
	private static float getFactor(int i, int j, long absoluteDays, float value) {
		if (Math.abs(value) < 10f) {
			return 1f;
		}
		int t = j * 7 + 60;
		float cos = 0.5f + 0.5f * (float) Math.cos((float) (absoluteDays % t - i * 10) / t * 2f * (float) Math.PI);
		return cos * cos * ((Math.abs(value) - 10f) / Math.abs(value)) + 10f / Math.abs(value);
	}

	/**
	 * Recomputes from the last survey given; before the first calculate(survey) it does nothing.
	 */
	public final void calculate() {
		if (survey != null)
			calculate(survey);
	}

	public final void calculate(BuildingSurvey survey) {
		this.survey = survey;

		People people = (People) city.components[9];
		for (int i = 0; i < 3; i++) {
			// Happiness is shifted so 0.5 becomes 0; with no buildings, defaults apply, with
			// level-0 industry counting as 1.
			happinesses[i * 3] = survey.getResidentialBuildingHappiness(i, i == 0 ? 1f : 0.5f) - 0.5F;
			happinesses[i * 3 + 1] = ((survey.commercial[i] > 0 ? survey.commercialHappiness[i] / survey.commercial[i] : 0.5f)) - 0.5F;
			happinesses[i * 3 + 2] = (survey.industrial[i] > 0 ? survey.industrialHappiness[i] / survey.industrial[i] : (i == 0 ? 1f : 0.5f)) - 0.5F;

			amount[i * 3] = people.getPeople(i);
			amount[i * 3 + 1] = survey.getCommercialJobs(i, 0);
			amount[i * 3 + 2] = survey.getIndustrialJobs(i, 0);
		}

		List<NeighborCity> neighbors = city.neighbors;
		for (int n = 0; n < neighbors.size(); n++) {
			NeighborCity neighbor = neighbors.get(n);
			BuildingSurvey s = neighbor.lightCityInfo.buildingSurvey;

			for (int i = 0; i < 3; i++) {
				amount[i * 3 + 1] += 0f * Math.max(s.getCommercialJobs(i, 0) - neighbor.getInhabitants(i), 0);
				amount[i * 3 + 2] += 0f * Math.max(s.getIndustrialJobs(i, 0) - neighbor.getInhabitants(i), 0);
			}
		}

		for (int i = 0; i < 9; i++) {
			float f = 1f;
			// Only unhappiness lowers the factor: -0.25 gives 0.5 and -0.5 gives 0.
			if (happinesses[i] < 0) {
				f = 1f + 2f * happinesses[i];
			}
			badHappinessFactors[i] = f;
		}

		float[] needed = new float[9];
		float[] existing = new float[9];

		for (int i = 0; i < 3; i++) {
			needed[i * 3] = survey.getResidentialSpace(i, 1) + people.getPeopleNeededSpace(i);
			existing[i * 3] = survey.getResidentialSpace(i, 1);

			float f = people.getPeople(i);
			// With 300 level-0 and 150 level-1 people and factor 1, level-0 commercial need is
			// (150+300)/3 = 150.
			needed[i * 3 + 1] = ((i < 2 ? people.getPeople(i + 1) : 0) * badHappinessFactors[i * 3 + 1] + f) * 0.33333f;
			existing[i * 3 + 1] = survey.getShoppingPlaces(i, 1);

			// Industry is needed at twice the level's shopping places, reduced by industrial
			// unhappiness.
			needed[i * 3 + 2] = 2f * survey.getShoppingPlaces(i, 1) * badHappinessFactors[i * 3 + 2];
			existing[i * 3 + 2] = survey.getProducers(i, 1);
		}

		for (int i = 0; i < 9; i++) {
			newDemands[i] = needed[i] - existing[i];
		}

		for (int i = 0; i < newDemands.length; i++) {
			// Residential entries (i%3 == 0) get no happiness term.
			if (i % 3 > 0)
				newDemands[i] += happinesses[i] * (10f + 0.01f * amount[i]);
			// Keeps the sign and compresses size: 200 becomes 200·ln2≈139 and -600 becomes
			// -200·ln4≈-277.
			newDemands[i] = (Math.signum(newDemands[i]) * 200f) * (float) Math.log(Math.abs(newDemands[i]) / 200f + 1f);
		}

		// With infinite money, demand is never negative.
		if (city.mode.infinityMoney) {
			for (int i = 0; i < newDemands.length; i++) {
				newDemands[i] = Math.max(0f, newDemands[i]);
			}
		}

		long absoluteDay = ((Date) city.components[CityComponent.TYPE_DATE]).getAbsoluteDay();
		for (int i = 0; i < 3; i++) {
			newDemands[i * 3] = newDemands[i * 3] * getFactor(i, 0, absoluteDay, newDemands[i * 3]);
			newDemands[i * 3 + 1] = newDemands[i * 3 + 1] * getFactor(i, 1, absoluteDay, newDemands[i * 3 + 1]);
			newDemands[i * 3 + 2] = newDemands[i * 3 + 2] * getFactor(i, 2, absoluteDay, newDemands[i * 3 + 2]);
		}

		for (int i = 0; i < 9; i++) {
			final int type = i % 3;
			final int level = i / 3;
			// Converts the level*3+type position into the type*3+level index of offset and
			// multiplier.
			int index = level + type * 3;
			newDemands[i] = newDemands[i] * multiplier[index] + offset[index];
			needed[i] = existing[i] + newDemands[i];
		}

		for (int i = 0; i < 3; i++) {
			residential[i] = newDemands[i * 3];
			commercial[i] = newDemands[i * 3 + 1];
			industrial[i] = newDemands[i * 3 + 2];

			// Negative building demand appears only once need drops below 80% of existing: with
			// existing 100, need 90 gives 0 and need 70 gives -10.
			resBuilding[i] = residential[i] >= 0 ? residential[i] : Math.min(0, needed[i * 3] - 0.8f * existing[i * 3]);
			comBuilding[i] = commercial[i] >= 0 ? commercial[i] : Math.min(0, needed[i * 3 + 1] - 0.8f * existing[i * 3 + 1]);
			indBuilding[i] = industrial[i] >= 0 ? industrial[i] : Math.min(0, needed[i * 3 + 2] - 0.8f * existing[i * 3 + 2]);
		}
	}

	@Override
	public final float getBuildingDemand(int type, int level) {
		switch (type) {
		case 0:
			return resBuilding[level];
		case 1:
			return comBuilding[level];
		case 2:
			return indBuilding[level];
		default:
			// Type must be 0 to 2; level is used as an array index and must be 0 to 2.
			throw new IllegalArgumentException("Type " + type + " is unknown");
		}
	}

	@Override
	public final float getCommercial(int level) {
		return commercial[level];
	}

	@Override
	public final float getIndustrial(int level) {
		return industrial[level];
	}

	@Override
	public final float getResidential(int level) {
		return residential[level];
	}

}
