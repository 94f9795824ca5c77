/*
 * Chooses where and what to build for the target zone, level and pressure. run() scans the map for
 * squares whose existing buildings may be replaced. It uses findZero and the HappinessCalculator
 * to find the largest population each square can take while happiness stays high, and weights the
 * candidates in buildSelectionSelector. It then keeps non-overlapping candidates, picks a draft
 * for each through selectDraft, and queues Runnables in finalActions that build and decorate them
 * later. The returned result reports either the placement or, when nothing fit, the attribute that
 * limited happiness.
 */
package info.zenromex.theotown.theotownmod.components.management;

import android.os.Build;
import android.util.ArraySet;

import info.zenromex.theotown.theotownmod.components.BuildCommandResult;
import info.zenromex.theotown.theotownmod.components.decoration.DecorationBuilder;
import info.zenromex.theotown.theotownmod.components.decoration.Decorator;
import info.zenromex.theotown.theotownmod.components.management.attribute.Attribute;
import info.zenromex.theotown.theotownmod.components.management.attribute.ConcreteAttributeContainer;
import info.zenromex.theotown.theotownmod.components.management.attribute.HappinessCalculator;
import info.zenromex.theotown.theotownmod.components.management.attribute.HappinessContext;
import info.zenromex.theotown.theotownmod.draft.BuildingDraft;
import info.zenromex.theotown.theotownmod.draft.BuildingType;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.Zone;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.map.components.Date;
import info.zenromex.theotown.theotownmod.map.components.InfluenceType;
import info.zenromex.theotown.theotownmod.map.modifier.CityModifier;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.resources.BuildingPeopleCounter;
import info.zenromex.theotown.theotownmod.resources.DraftIterable;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.util.IntList;
import info.zenromex.theotown.theotownmod.stapel2d.util.MinimumSelector;
import info.zenromex.theotown.theotownmod.stapel2d.util.ProbabilitySelector;
import info.zenromex.theotown.theotownmod.util.LEQCounter;
import info.zenromex.theotown.theotownmod.util.SafeListAccessor;
import info.zenromex.theotown.theotownmod.util.StopWatch;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Builds new buildings.
 */
public final class BuildingBuildCommand extends BuildCommand {

	/**
	 * Integer-to-float function used by findZero and by the happiness fit in run().
	 */
	interface IntegerFunction {
		public float eval(int x);
	}

	/**
	 * Binary search for a zero of f between start and end.
	 *
	 * @param start
	 *            lower bound of the search
	 * @param end
	 *            upper bound of the search
	 * @param f
	 *            the function to search in
	 * @return the found position, or -1 if f(start) and f(end) have the same sign
	 */
	private static int findZero(int start, int end, IntegerFunction f) {
		// A product of exactly zero still searches, so an endpoint that is exactly zero is
		// accepted.
		if (f.eval(start) * f.eval(end) > 0)
			return -1;

		// Assumes f rises from negative to positive: a negative midpoint moves start up and a
		// positive one moves end down. Example with f(x) = x - 14.5 on 10 to 20: the midpoints are
		// 15, 12, 13 and 14, which leaves start = 14, the last point where f is below zero.
		while (end - start > 1) {
			int m = (start + end) / 2;
			float y = f.eval(m);
			if (y < 0)
				start = m;
			else if (y > 0)
				end = m;
			else
				return m;
		}

		return start;
	}

	/**
	 * One candidate square found by the scan. It stores the zone, the top-left corner, the side
	 * length, the people living in replaced same-level buildings, and the people range for a new
	 * draft; maxPeople holds the fitted best count.
	 */
	private final class BuildSelection {
		Zone z;

		int x;
		int y;
		int size;
		int displacedPeople;
		int minPeople;
		int maxPeople;
	}

	/**
	 * Parallel to drafts: positions.data[i] is the packed coordinate of drafts.get(i). Both are
	 * reset at the start of each selection phase, and selectDraft reads them to discourage
	 * repeats.
	 */
	private IntList positions;
	private List<BuildingDraft> drafts = new ArrayList<BuildingDraft>();
	private ProbabilitySelector<BuildSelection> buildSelectionSelector;
	
	
	public BuildingBuildCommand(City city,
			HappinessCalculator happinessCalculator,
			CityModifier cityModifier, DecorationBuilder decorationBuilder) {
		super(city, happinessCalculator, cityModifier, decorationBuilder);

		// Collects weighted BuildSelection candidates across the whole scan and is cleared at the
		// end of run().
		buildSelectionSelector = new ProbabilitySelector<BuildingBuildCommand.BuildSelection>(
				Resources.RND, 100);
		positions = new IntList();
	}

	/**
	 * Uses random selection algorithm to get a building draft.
	 *
	 * @return A selected building draft or null if there is none.
	 */
	private BuildingDraft selectDraft(BuildingPeopleCounter.ConcreteCounter counter, Zone zone,
			int size, int minPeople, int maxPeople, int posX, int posY) {
		ProbabilitySelector<BuildingDraft> selector = new ProbabilitySelector<BuildingDraft>(
				Resources.RND);

		for (BuildingDraft draft : new DraftIterable(counter, zone, size,
				minPeople, maxPeople)) {
			int existing = 0;
			float distance = 1000;
			List<Building> currentBuildings = city.buildings
					.getBuildingsOfDraft(draft);
			existing += currentBuildings.size();
			if (!currentBuildings.isEmpty()) {
				for (Building b : new SafeListAccessor<Building>(
						currentBuildings)) {
					int d = city.distance.get(b, posX, posY) + 1;
					distance = Math.min(d * d * d, distance);
				}
			}
			for (int i = 0; i < drafts.size(); i++) {
				if (drafts.get(i) == draft) {
					int x = City.unpackX(positions.data[i]);
					int y = City.unpackY(positions.data[i]);
					int d = city.distance.get(posX, posY, x, y) + 1;
					distance = Math.min(d * d, distance);
					existing++;
				}
			}
			// The weight is distance divided by (existing squared plus one). Distance starts at
			// 1000. It is lowered to the cube of (distance + 1) to an existing building of this
			// draft, or to the square of (distance + 1) to a spot already picked for it in this
			// run. Example: one existing building 4 tiles away gives 125 / 2 = 62.5, so nearby
			// repeats are less likely.
			selector.insert(draft, distance / (existing * existing + 1));
		}
		// Returns null when DraftIterable yields no draft for this size and people range.
		return selector.hasResult() ? selector.selected : null;
	}

	@Override
	public final BuildCommandResult run() {
		BuildCommandResult result = null;

		// Search for an empty space
		BuildingPeopleCounter counter = Drafts.BUILDING_PEOPLE_COUNTER;
		// cc holds the people counts of the available drafts per zone and per size, for this
		// command's zone and level.
		BuildingPeopleCounter.ConcreteCounter cc = counter.new ConcreteCounter(
				counter.peopleStatPerBasePerLevel.get(zone).get(level), level);
		final Set<Building> eval;
		// android.util.ArraySet exists only from API level 23, so older devices use a HashSet. The
		// set keeps a building that spans several tiles of a square from being counted twice.
		if (Build.VERSION.SDK_INT >= 23) {
			eval = new ArraySet<Building>();
		} else {
			eval = new HashSet<Building>();
		}
		HappinessContext context = null;
		Attribute problem = null;
		float worstSick = 0;

		StopWatch.start("BBC");

		// Counts the sampled tiles whose zone has drafts in cc. The number is reported in the
		// result.
		int freeFieldCount = 0;

		for (int y = 0; y < city.height; y++) {
			// Columns are sampled with a random step of 1 to 4, so each run inspects a different
			// subset of tiles.
			for (int x = 0; x < city.width; x += Resources.RND.nextInt(4) + 1) {
				final Tile tile = city.getTile(x, y);
				final Zone zone = tile.zone;
				// This local zone is the tile's zone, which may differ from this.zone.
				if (cc.peoplePerSizePerZone.containsKey(zone)) {
					freeFieldCount++;

					// The size is limited both by the tile and by how many sizes cc holds for this
					// zone.
					int maxZoneSize = Math.min(tile.maxZoneSize,
							cc.peoplePerSizePerZone.get(zone).size());
					// chance is the lowest replacement chance of any building in the square. Once
					// it falls to 0.01 or below, both the border scan and the size loop stop.
					float chance = 1;
					int mostPeople = 0;
					int displacedPeople = 0;

					eval.clear();
					// Each size step scans only the new L-shaped border of the size x size square
					// anchored at (x, y). i = 0 visits the bottom row (x + k, y + size - 1), and i
					// = 1 visits the right column (x + size - 1, y + k) without repeating the
					// corner. Example: size 2 adds (x, y+1), (x+1, y) and (x+1, y+1).
					for (int size = 1; size <= maxZoneSize && chance > 0.01f; size++) {
						for (int k = 0; k < size && chance > 0.01f; k++) {
							for (int i = 0; i < 2 && (i <= 0 || k < size - 1)
									&& chance > 0.01f; i++) {
								final Tile toEval = city.getTile(x + (1 - i)
										* k + i * (size - 1), y + i * k + (1 -
										i) * (size - 1));
								final Building b = toEval.building;
								if (b != null && eval.add(b)) {
									// Chance that the existing building may be replaced
									float buildChance;
									if (!b.inConstruction() && !b.isLocked() && !b.untouchable) {
										if (!b.isEmpty && b.draft.buildingType != BuildingType.DECORATION) {
											long daysBuilt = b.getDaysBuilt(((Date) happinessCalculator.city.components[CityComponent.TYPE_DATE])
													.getAbsoluteDay());
											float sport = happinessCalculator.influence.getInfluence(b,
													InfluenceType.SPORT.ordinal());
											// Replacement chance grows with age and shrinks with
											// happiness. growthRate runs from 0.0005 with no sport
											// influence to 0.001 with full sport influence, and
											// happiness is 1 when there is no attribute container.
											// Example: sport 0, 1000 days and happiness 0.5 give
											// (1 - e^-0.5 - 0.1) / 0.5 ≈ 0.59.
											float growthRate = (1.0f - sport) * 0.0005f + sport * 0.001f;
											ConcreteAttributeContainer attributes = (ConcreteAttributeContainer) b.attributeContainer;
											float happiness = attributes != null
													? HappinessCalculator.calculateHappiness(attributes)
													: 1.0f;
											buildChance = Math.max(Math.min((1.0f - (float) Math.exp(-growthRate * daysBuilt) - 0.1f)
													/ happiness, 1.0f), 0.0f);
										} else {
											buildChance = 1.0f;
										}
									} else {
										buildChance = 0.0f;
									}
									chance = Math.min(chance, buildChance);
									if (!b.isEmpty) {
										// A building of a higher level blocks the square. People
										// in same-level buildings count as displaced, and
										// mostPeople tracks the largest single building.
										if (b.getLevel() > level) {
											chance = 0;
										} else {
											if (b.getLevel() == level)
												displacedPeople += b
														.getCurrentPeople();
											mostPeople = Math.max(mostPeople,
													b.getCurrentPeople());
										}
									}
								}

							}
						}
						if (size >= tile.minZoneSize && chance > 0.01f) {
							// A new building must hold more than the average of the largest
							// building and the displaced people, and may add at most the floored
							// pressure. Example: mostPeople 8, displaced 12 and pressure 20.7 give
							// the range 11 to 32.
							int minPeople = (mostPeople + displacedPeople) / 2 + 1;
							int maxPeople = Math.round((float)Math.floor(pressure)) + displacedPeople;

							// The previous context is passed back in and refilled for this spot.
							context = happinessCalculator.getHappinessContext(
									context, this.zone, level, x, y, size,
									size, 0);

							final int mySize = size;
							
							final MinimumSelector<Attribute> minimumSelector = new MinimumSelector<Attribute>();
							final HappinessContext hc = context;
							
							// Returns 0.49 minus the lowest attribute value at x people, so the
							// result is negative while every attribute stays above 0.49.
							IntegerFunction fitHappinessFunction = new IntegerFunction() {
								@Override
								public float eval(int x) {
									minimumSelector.clear();

									hc.density = (float) x / (mySize * mySize);
									hc.people = x;

									happinessCalculator.calculateHappiness(hc, minimumSelector, false);
									
									return 0.49f - minimumSelector.minValue;
								}
							};
							
							int bestPeople = -1;
							// If minPeople fits but maxPeople does not, bisect for the largest
							// fitting count. If both fit, take maxPeople. If minPeople fails,
							// bestPeople stays -1 and no draft count is taken.
							if(fitHappinessFunction.eval(minPeople) <= 0 && fitHappinessFunction.eval(maxPeople) > 0) {
								bestPeople = findZero(minPeople, maxPeople, fitHappinessFunction);
							} else if(fitHappinessFunction.eval(minPeople) <= 0) {
								bestPeople = maxPeople;
							}
							
							int count = 0;
							if (bestPeople >= minPeople) {
								LEQCounter peopleCounter = cc.peoplePerSizePerZone
										.get(zone).get(size - 1);
								// Number of drafts of this size whose people count lies from
								// minPeople to bestPeople. For example, 7 at or below 30 minus 3
								// at or below 10 gives 4.
								count = peopleCounter.countLessEqual(bestPeople) - (minPeople > 0 ? peopleCounter.countLessEqual(minPeople - 1) : 0);
							}
							
							if (count > 0) { 
								// The selector is not cleared between the two evaluations, so
								// minValue is the lowest attribute over both bestPeople and
								// minPeople.
								minimumSelector.clear();
								context.density = (float) bestPeople / (mySize * mySize);
								context.people = bestPeople;
								happinessCalculator.calculateHappiness(context,
										minimumSelector, true);

								// test also minPeople
								context.density = (float) minPeople / (mySize * mySize);
								context.people = minPeople;
								happinessCalculator.calculateHappiness(context,
										minimumSelector, true);

								float minHappinessAtBestPeople = minimumSelector.minValue;
										
								if (minHappinessAtBestPeople > 0) {
									// The weight is the smaller of the replacement chance and the
									// worst happiness, and it is inserted reduced by 0.1.
									float importance = Math.min(chance,
											minHappinessAtBestPeople);

									BuildSelection buildSelection = new BuildSelection();
									buildSelection.z = zone;
									buildSelection.x = x;
									buildSelection.y = y;
									buildSelection.size = size;
									buildSelection.displacedPeople = displacedPeople;
									buildSelection.minPeople = minPeople;
									buildSelection.maxPeople = bestPeople;

									buildSelectionSelector.insert(buildSelection,
											importance - 0.1f);
								}
							} else {
								minimumSelector.clear();
								
								context.density = (float) minPeople / (mySize * mySize);
								context.people = minPeople;

								happinessCalculator.calculateHappiness(context,
										minimumSelector, true);

								// For a spot with no fitting draft, problem keeps the limiting
								// attribute of the spot with the highest minimum value so far. It
								// is cleared whenever the current spot's value is at least 0.5.
								float importance = minimumSelector.minValue;
								if (importance > worstSick
										&& minimumSelector.hasResult()) {
									worstSick = importance;
									problem = minimumSelector.getMinimum();
								}
								if (importance >= 0.5f)
									problem = null;
							}
						}
					}
				} else if(zone == Zone.NONE || zone.getBaseType() != this.zone.getBaseType())
					x += Math.max(tile.maxZoneSize, 1) - 1;
			}
		}

		StopWatch.step("BBC", "Find places");

		// Selection phase: walk the candidates in the selector's result order while pressure
		// remains, and place drafts that do not overlap.
		if (buildSelectionSelector.hasResult()) {
			drafts.clear();
			positions.size = 0;

			for (int i = 0; i < buildSelectionSelector.getResultCount()
					&& pressure > 0; i++) {
				BuildSelection buildSelection = buildSelectionSelector
						.getResult(i);
				int buildX = buildSelection.x;
				int buildY = buildSelection.y;
				int size = buildSelection.size;

				// Check for intersection
				for (int j = 0; j < drafts.size(); j++) {
					// The squares are compared as axis-aligned rectangles, using the chosen
					// draft's width for both sides. Any overlap discards the candidate.
					int x = City.unpackX(positions.data[j]);
					int y = City.unpackY(positions.data[j]);
					int width = drafts.get(j).width;
					if (x + width - 1 >= buildX && buildX + size - 1 >= x && y
							+ width - 1 >= buildY && buildY + size - 1 >= y) {
						buildSelection = null;
						break;
					}
				}

				// The draft's people range is also capped by the remaining pressure.
				if (buildSelection != null) {
					// Select a building
					BuildingDraft draft = selectDraft(cc, buildSelection.z,
							buildSelection.size, buildSelection.minPeople,
							Math.min(buildSelection.maxPeople, (int) pressure),
							buildX, buildY);
					if (draft != null) {
						// Add draft to the output list.
						drafts.add(draft);
						positions.add(City.pack(buildSelection.x,
								buildSelection.y));
						// Pressure drops by the draft's workers and habitants, and the loop ends
						// once it reaches zero or less.
						pressure -= draft.workers + draft.habitants;
					}
				}
			}
			
			if (!drafts.isEmpty()) {
				// The reported position and displaced count come from the selector's selected
				// candidate, which is not necessarily one of the placed drafts.
				BuildSelection selection = buildSelectionSelector.selected;
				result = new BuildCommandResult(zone, level, false, pressure, true,
						freeFieldCount, ((Date) city.components[CityComponent.TYPE_DATE]).getAbsoluteDay(),
						selection.x, selection.y, selection.size, selection.displacedPeople, false, null);

				for (int i = 0; i < drafts.size(); i++) {
					final BuildingDraft draft = drafts.get(i);
					final int x = City.unpackX(positions.data[i]);
					final int y = City.unpackY(positions.data[i]);

					// Construction is deferred. Each action re-checks isBuildable when it runs,
					// then builds and applies every decorator that accepts the building.
					finalActions.add(new Runnable() {

						@Override
						public void run() {
							// Make sure that the draft buildable
							if(modifier.isBuildable(draft, x, y)) {
								Building building = modifier.build(draft, x, y);
								for (Decorator decorator : decorationBuilder.decorators) {
									if (decorator.canDecorate(building)) {
										decorator.decorate(building);
									}
								}
							}
						}
					});
				}
			}
		}
		// Cleared here so that candidates do not carry over into the next run.
		buildSelectionSelector.clear();

		StopWatch.step("BBC", "Select building");
		StopWatch.stop("BBC");

		if (result != null)
			return result;

		boolean hasBetterSpot = buildSelectionSelector.hasResult();

        // No draft was placed: report the pressure and the free-field count, plus the limiting
        // attribute from the scan, if one was found.
        return new BuildCommandResult(zone, level, false, pressure, false,
                freeFieldCount,
                ((Date) city.components[CityComponent.TYPE_DATE]).getAbsoluteDay(), 0, 0, 0, 0, !hasBetterSpot,
                problem);
	}


}
