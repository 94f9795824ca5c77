/*
 * Records counts for residential, commercial and industrial buildings, summed happiness per level,
 * a rating with its delta, and 16 BuildingProperty slots. Each count array has nine entries:
 * indices 0–5 travel under the "rci" key and 6–8 under "rci space". The job, producer, shopping
 * and residential getters add recursionLevel times the entry at level+6 to the entry at level. A
 * survey is built empty, shared from another one, or read from JSON, and save writes the three
 * keys the reader accepts.
 */
package info.zenromex.theotown.theotownmod.map.components;

import info.zenromex.theotown.theotownmod.util.json.JsonReader;
import info.zenromex.theotown.theotownmod.util.json.JsonWriter;

import java.io.IOException;

public final class BuildingSurvey {
	public int[] residential;
	public int[] commercial;
	public int[] industrial;

	public float[] residentialHappiness;
	public float[] commercialHappiness;
	public float[] industrialHappiness;

	public float ratingValue;
	public float ratingDelta;

	/**
	 * Each of the 16 slots gets a fresh BuildingProperty in the main constructor, so none is ever
	 * null after construction.
	 */
	public BuildingProperty[] properties = new BuildingProperty[16];

	/**
	 * The row is chosen by job level and its columns weight count entries 0, 1 and 2. Each row
	 * sums to 1, so jobs are redistributed across levels rather than scaled.
	 */
	private static final float[][] commercialFactors = { { .9f, .1f, 0 },
			{ .1f, .7f, .2f }, { 0, .2f, .8f } };
	private static final float[][] industrialFactors = { { .9f, .1f, 0 },
			{ .1f, .7f, .2f }, { 0, .2f, .8f } };

	public BuildingSurvey() {
		this(new int[9], new int[9], new int[9], new float[3], new float[3],
				new float[3], 0, 0);
	}

	/**
	 * Passes the other survey's arrays by reference, so both surveys change together. Only the
	 * property slots are new.
	 */
	public BuildingSurvey(BuildingSurvey survey) {
		this(survey.residential, survey.commercial, survey.industrial,
				survey.residentialHappiness, survey.commercialHappiness,
				survey.industrialHappiness, survey.ratingValue,
				survey.ratingDelta);
	}

	/**
	 * Reads name/value pairs until the current object ends, without calling beginObject or
	 * endObject, so the caller must do that. Unknown keys are skipped, and missing keys keep the
	 * zeroed arrays from the empty constructor.
	 */
	public BuildingSurvey(JsonReader reader) throws IOException {
		this();

		while (reader.hasNext()) {
			String name = reader.nextName();
			int i, j;
			switch (name) {
			case "rci":
				reader.beginArray();
				int[][] zoningArray = new int[][] { residential, commercial,
						industrial };
				float[][] happinessArray = new float[][] { residentialHappiness,
						commercialHappiness, industrialHappiness };
				// Takes six ints per zone type in residential, commercial, industrial order,
				// filling indices 0–5.
				for (i = 0; i < 3; i++) {
					int[] zoning = zoningArray[i];
					for (j = 0; j < 6; j++)
						zoning[j] = reader.nextInt();
				}

				// happiness values are optional
				if (reader.hasNext()) {
					// Nine floats follow in the same zone order, three levels each.
					for (i = 0; i < 3; i++) {
						float[] happiness = happinessArray[i];
						for (j = 0; j < 3; j++)
							happiness[j] = reader.nextFloat();
					}
				}
				reader.endArray();
				break;
			case "rci space":
				reader.beginArray();
				// Fills indices 6–8 of each array: nine ints in the same zone order.
				zoningArray = new int[][] { residential, commercial, industrial };
				for (i = 0; i < 3; i++) {
					int[] zoning = zoningArray[i];
					for (j = 6; j < 9; j++)
						zoning[j] = reader.nextInt();
				}
				reader.endArray();
				break;
			case "rating":
				reader.beginArray();
				// Ratings are stored as thousandths, so 1234 loads as 1.234.
				ratingValue = reader.nextInt() / 1000f;
				ratingDelta = reader.nextInt() / 1000f;
				reader.endArray();
				break;
			default:
				reader.skipValue();
			}
		}
	}

	/**
	 * Keeps the given arrays without copying them and creates 16 empty property slots.
	 */
	public BuildingSurvey(int[] residential, int[] commercial, int[] industrial,
			float[] residentialHappiness, float[] commercialHappiness,
			float[] industrialHappiness, float ratingValue, float ratingDelta) {
		this.residential = residential;
		this.commercial = commercial;
		this.industrial = industrial;
		this.residentialHappiness = residentialHappiness;
		this.commercialHappiness = commercialHappiness;
		this.industrialHappiness = industrialHappiness;
		this.ratingValue = ratingValue;
		this.ratingDelta = ratingDelta;
		for (int i = 0; i < 16; i++)
			properties[i] = new BuildingProperty();
	}

	/**
	 * level must be 0–2. Example: level 1, recursionLevel 2, commercial[0..2] = 10, 20, 30 and
	 * commercial[6..8] = 1, 2, 3 gives 0.1*12 + 0.7*24 + 0.2*36 = 25.2, which rounds to 25.
	 */
	public final int getCommercialJobs(int level, int recursionLevel) {
		float[] factors = commercialFactors[level];
		return Math.round(factors[0]
				* (commercial[0] + recursionLevel * commercial[6]) + factors[1]
				* (commercial[1] + recursionLevel * commercial[7]) + factors[2]
				* (commercial[2] + recursionLevel * commercial[8]));
	}

	/**
	 * Same formula as the commercial count, using industrialFactors, whose weights are identical.
	 */
	public final int getIndustrialJobs(int level, int recursionLevel) {
		float[] factors = industrialFactors[level];
		return Math.round(factors[0]
				* (industrial[0] + recursionLevel * industrial[6]) + factors[1]
				* (industrial[1] + recursionLevel * industrial[7]) + factors[2]
				* (industrial[2] + recursionLevel * industrial[8]));
	}

	public final int getJobs(int level, int recursionLevel) {
		return getCommercialJobs(level, recursionLevel)
				+ getIndustrialJobs(level, recursionLevel);
	}

	/**
	 * level must be 0–2, since level+6 must stay inside the nine-entry array. Example: level 0
	 * with recursionLevel 3 returns industrial[0] + 3*industrial[6].
	 */
	public final int getProducers(int level, int recursionLevel) {
		return industrial[level] + recursionLevel * industrial[level + 6];
	}

	public final int getShoppingPlaces(int level, int recursionLevel) {
		return commercial[level] + recursionLevel * commercial[level + 6];
	}

	public final int getResidentialSpace(int level, int recursionLevel) {
		return residential[level] + recursionLevel * residential[level + 6];
	}

	/**
	 * Average happiness per building at that level. For example, summed happiness 12.0 over 4
	 * buildings gives 3.0. With no buildings it returns _default instead of dividing by zero.
	 */
	public final float getResidentialBuildingHappiness(int buildingLevel,
			float _default) {
		return residential[buildingLevel] > 0 ? residentialHappiness[buildingLevel]
				/ residential[buildingLevel]
				: _default;
	}

	/**
	 * Writes only name/value pairs, so the caller opens and closes the enclosing object. "rci"
	 * holds 18 ints followed by 9 floats, matching the reader's order.
	 */
	public final void save(JsonWriter writer) throws IOException {
		int[][] zoningArray = new int[][] { residential, commercial, industrial };
		float[][] happinessArray = new float[][] { residentialHappiness,
				commercialHappiness, industrialHappiness };
		writer.name("rci");
		writer.beginArray();
		{
			for (int[] zoning : zoningArray)
				for (int j = 0; j < 6; j++)
					writer.value(zoning[j]);
			for (float[] happiness : happinessArray)
				for (float h : happiness)
					writer.value(h);
		}
		writer.endArray();
		writer.name("rci space");
		writer.beginArray();
		{
			for (int i = 0; i < 3; i++)
				for (int j = 6; j < 9; j++)
					writer.value(zoningArray[i][j]);
		}
		writer.endArray();
		writer.name("rating");
		writer.beginArray();
		{
			// The cast truncates toward zero, so 1.2345 saves as 1234 and only three decimals
			// survive a save/load cycle.
			writer.value((int) (ratingValue * 1000));
			writer.value((int) (ratingDelta * 1000));
		}
		writer.endArray();
	}
}
