/*
 * Runs the city's growth management. After bind, a cyclic worker refreshes coverage and runs
 * HappinessWorker over the current survey, which also recalculates people and demand. It then
 * copies the new figures into the same buildingSurvey object. Next it draws one weighted build,
 * leave or empty command from the demand, runs it, keeps its result and queues its final actions.
 * update() later runs those actions within a time budget. prepare wires the shared calculators to
 * the city and must run before the worker's first cycle; the loading constructor reads the same
 * three keys that save writes.
 */
package info.zenromex.theotown.theotownmod.components.management;

import android.os.SystemClock;
import android.util.Log;

import info.zenromex.theotown.theotownmod.components.BuildCommandResult;
import info.zenromex.theotown.theotownmod.components.DefaultCatastrophe;
import info.zenromex.theotown.theotownmod.components.DefaultPeople;
import info.zenromex.theotown.theotownmod.components.coverage.BodyDisposalAspect;
import info.zenromex.theotown.theotownmod.components.coverage.CoverageCalculator;
import info.zenromex.theotown.theotownmod.components.coverage.HealthCareAspect;
import info.zenromex.theotown.theotownmod.components.coverage.HighEducationAspect;
import info.zenromex.theotown.theotownmod.components.coverage.LowEducationAspect;
import info.zenromex.theotown.theotownmod.components.coverage.WasteDisposalAspect;
import info.zenromex.theotown.theotownmod.components.decoration.CommercialDecorator;
import info.zenromex.theotown.theotownmod.components.decoration.DecorationBuilder;
import info.zenromex.theotown.theotownmod.components.decoration.FarmDecorator;
import info.zenromex.theotown.theotownmod.components.decoration.FisherHutDecorator;
import info.zenromex.theotown.theotownmod.components.decoration.HarborDecorator;
import info.zenromex.theotown.theotownmod.components.decoration.IndustrialDecorator;
import info.zenromex.theotown.theotownmod.components.decoration.ResidentialDecorator;
import info.zenromex.theotown.theotownmod.components.management.attribute.ConcreteAttributeContainer;
import info.zenromex.theotown.theotownmod.components.management.attribute.HappinessCalculator;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.Zone;
import info.zenromex.theotown.theotownmod.map.components.BuildingProperty;
import info.zenromex.theotown.theotownmod.map.components.BuildingSurvey;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.map.components.Demand;
import info.zenromex.theotown.theotownmod.map.components.Influence;
import info.zenromex.theotown.theotownmod.map.components.Management;
import info.zenromex.theotown.theotownmod.map.modifier.CityModifier;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.util.CyclicWorker;
import info.zenromex.theotown.theotownmod.stapel2d.util.ProbabilitySelector;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;
import info.zenromex.theotown.theotownmod.util.json.JsonWriter;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public final class DefaultManagement extends Management {

	/**
	 * Created in bind and handed to every build, leave and empty command the cyclic worker
	 * creates.
	 */
	private CityModifier modifier;
	/**
	 * Filled by the cyclic worker with the chosen command's final actions and drained in update();
	 * both sides lock on this queue.
	 */
	private final Queue<Runnable> finalActions = new LinkedList<>();
	/** The latest building survey */
	public BuildingSurvey buildingSurvey = new BuildingSurvey();
	/** The scanner for the happiness factors */
	private HappinessCalculator happinessCalculator = new HappinessCalculator();
	/** The coverage calculator for the health care, disposal, education, etc.*/
	public CoverageCalculator coverageCalculator = new CoverageCalculator();
	/** The decoration builder that decorates the map.*/
	private DecorationBuilder decorationBuilder = new DecorationBuilder();
	/** The worker that calculates the happiness, demand and other city parameters after each scan.*/
	public HappinessWorker happinessWorker = new HappinessWorker();
	/** The worker that handles the buildings. */
	public BuildingWorker buildingWorker;
	/** The latest build results.*/
	private final ArrayDeque<BuildCommandResult> buildResults = new ArrayDeque<BuildCommandResult>();

	public DefaultManagement() {
	}

	/**
	 * Reads the name/value pairs of an object the caller has already opened, skipping unknown
	 * names. The city's tiles must already be loaded, because attribute containers are attached to
	 * whatever building stands at the stored position.
	 */
	public DefaultManagement(JsonReader reader, City city) throws IOException {
		this();

		buildResults.clear();
		while (reader.hasNext()) {
			switch (reader.nextName()) {
			case "survey":
				reader.beginObject();
				buildingSurvey = new BuildingSurvey(reader);
				reader.endObject();
				break;
			case "build results":
				reader.beginArray();
				while (reader.hasNext()) {
					reader.beginObject();
					buildResults.addLast(new BuildCommandResult(reader));
					reader.endObject();
				}
				reader.endArray();
				break;
			case "attribute containers":
				reader.beginArray();
				while (reader.hasNext()) {
					reader.beginArray();
					// Each entry has the form [x, y, {container}]; for example [12, 7, {...}]
					// attaches the loaded container to the building on tile (12, 7).
					int x = reader.nextInt();
					int y = reader.nextInt();
					Building building = city.getTile(x, y).building;
					reader.beginObject();
					if (building != null) {
						ConcreteAttributeContainer container = new ConcreteAttributeContainer();
						container.load(reader);
						building.attributeContainer = container;
					} else {
						// With no building on the tile, the container's values are skipped so that
						// endObject and endArray still match the stream.
						while (reader.hasNext())
							reader.skipValue();
					}
					reader.endObject();
					reader.endArray();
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
	 * A new command is created for each candidate, so commands never share target state; the same
	 * demand is later used as its selection weight.
	 */
	private BuildingBuildCommand getBuildingCommand(Zone zone, int level, float demand) {
		BuildingBuildCommand buildCommand = new BuildingBuildCommand(city, happinessCalculator, modifier, decorationBuilder);
		buildCommand.setTarget(zone, level, demand);
		return buildCommand;
	}
	
	private LeaveBuildCommand getLeaveCommand(Zone zone, int level, float demand) {
		LeaveBuildCommand buildCommand = new LeaveBuildCommand(city, happinessCalculator, modifier, decorationBuilder);
		buildCommand.setTarget(zone, level, demand);
		return buildCommand;
	}

	@Override
	public final void bind(final City city) {
		super.bind(city);

		modifier = new CityModifier(city);

		// Add the cyclic worker that calculates the happiness of the people and runs a build command
		addWorker(new CyclicWorker(new Runnable() {

			@Override
			public void run() {
				// Coverage is calculated first, then the scan. The scan ends by calling calculate
				// on the people and demand components, so the demand read below reflects this
				// cycle.
				coverageCalculator.calculate();
				BuildingSurvey survey = happinessWorker.work(buildingSurvey);
				// Copy the new results into the current survey
				System.arraycopy(survey.residential, 0, buildingSurvey.residential, 0, buildingSurvey.residential.length);
				System.arraycopy(survey.commercial, 0, buildingSurvey.commercial, 0, buildingSurvey.commercial.length);
				System.arraycopy(survey.industrial, 0, buildingSurvey.industrial, 0, buildingSurvey.industrial.length);
				System.arraycopy(survey.residentialHappiness, 0, buildingSurvey.residentialHappiness, 0,
						buildingSurvey.residentialHappiness.length);
				System.arraycopy(survey.commercialHappiness, 0, buildingSurvey.commercialHappiness, 0,
						buildingSurvey.commercialHappiness.length);
				System.arraycopy(survey.industrialHappiness, 0, buildingSurvey.industrialHappiness, 0,
						buildingSurvey.industrialHappiness.length);
				buildingSurvey.ratingValue = survey.ratingValue;
				buildingSurvey.ratingDelta = survey.ratingDelta;
				// Sixteen property slots. The building and value are copied only for set slots;
				// unset slots keep their old building and value, but isSet is false.
				for (int i = 0; i < 16; i++) {
					BuildingProperty property = buildingSurvey.properties[i];
					BuildingProperty newProperty = survey.properties[i];
					property.isSet = newProperty.isSet;
					if (property.isSet) {
						property.building = newProperty.building;
						property.value = newProperty.value;
					}
				}
				// During an active catastrophe no build commands are offered, while leave commands
				// still can be.
				boolean catastropheActive = ((DefaultCatastrophe) DefaultManagement.this.city.components[CityComponent.TYPE_CATASTROPHE]).isActive();

				if (DefaultManagement.this.city.mode.hasGameLogic()) {
					Demand demand = (Demand) DefaultManagement.this.city.components[CityComponent.TYPE_DEMAND];
					ProbabilitySelector<BuildCommand> selector = new ProbabilitySelector<>(Resources.RND);
					for (int i = 0; i < 3; i++) {
						// Indices 0, 1 and 2 select residential, commercial and industrial, and i
						// is the building level 0..2.
						float rDemand = demand.getBuildingDemand(0, i);
						float cDemand = demand.getBuildingDemand(1, i);
						float iDemand = demand.getBuildingDemand(2, i);

						// Only if catastrophes are not active
						if (!catastropheActive) {
							selector.insert(getBuildingCommand(Zone.RESIDENTIAL, i, rDemand), rDemand);
							selector.insert(getBuildingCommand(Zone.COMMCERCIAL, i, cDemand), cDemand);
							selector.insert(getBuildingCommand(Zone.INDUSTRIAL, i, iDemand), iDemand);
						}

						if (DefaultManagement.this.city.mode.peopleMayLeave()) {
							// Leave commands are weighted with the negated demand: a residential
							// demand of -0.3 gives the leave command weight 0.3 and the build
							// command -0.3.
							selector.insert(getLeaveCommand(Zone.RESIDENTIAL, i, rDemand), -rDemand);
							selector.insert(getLeaveCommand(Zone.COMMCERCIAL, i, cDemand), -cDemand);
							selector.insert(getLeaveCommand(Zone.INDUSTRIAL, i, iDemand), -iDemand);
						}
					}
					// Do nothing with some chance
					selector.insert(new EmptyBuildCommand(DefaultManagement.this.city, happinessCalculator, modifier,
							decorationBuilder), 1f);
					// Run the selected command
					if (selector.hasResult()) {
						BuildCommand buildCommand = (BuildCommand) selector.selected;
						BuildCommandResult result = buildCommand.run();
						// An empty command returns null, so no-op cycles add nothing to the stored
						// results.
						if (result != null)
							synchronized (buildResults) {
								// When 32 results are stored, the oldest is dropped before the new
								// one is added.
								while (buildResults.size() >= 32)
									buildResults.removeFirst();
								buildResults.addLast(result);
							}
						if (buildCommand.hasFinalActions()) {
							// The actions are only queued here, in the command's order; update()
							// runs them.
							synchronized (finalActions) {
								List<Runnable> actions = buildCommand.getFinalActions();
								for (int i = 0; i < actions.size(); i++)
									finalActions.add(actions.get(i));
							}
						}
					}
				}
			}
		}, (byte) 0));

		// Added after the cyclic worker and shares the same coverage calculator.
		this.buildingWorker = new BuildingWorker(city, coverageCalculator);
		this.addWorker(buildingWorker);
	}

	@Override
	public final void finishPrepare() {
		// Influence is finished first, then coverage and one scan run so that buildings get
		// attribute containers and people and demand are calculated before the first cycle. The
		// returned survey is not copied into buildingSurvey.
		super.finishPrepare();
		city.components[CityComponent.TYPE_INFLUENCE].finishPrepare();
		coverageCalculator.calculate();
		happinessWorker.work(buildingSurvey);
	}

	@Override
	public final BuildingSurvey getBuildingSurvey() {
		return buildingSurvey;
	}

	public final BuildCommandResult getLastBuildResult() {
		synchronized (buildResults) {
			// Returns null when no result has been recorded yet.
			return !buildResults.isEmpty() ? buildResults.getLast() : null;
		}
	}

	@Override
	public final void prepare() {
		happinessCalculator.city = city;
		// The management component is cast to DefaultManagement, so another management type here
		// would throw a ClassCastException.
		happinessCalculator.mgm = (DefaultManagement) city.components[CityComponent.TYPE_MANAGEMENT];
		happinessCalculator.influence = (Influence) city.components[CityComponent.TYPE_INFLUENCE];

		coverageCalculator.city = city;
		coverageCalculator.aspects[0] = new LowEducationAspect(coverageCalculator.city);
		coverageCalculator.aspects[1] = new HighEducationAspect(coverageCalculator.city);
		coverageCalculator.aspects[2] = new HealthCareAspect(coverageCalculator.city);
		coverageCalculator.aspects[3] = new WasteDisposalAspect(coverageCalculator.city);
		coverageCalculator.aspects[4] = new BodyDisposalAspect(coverageCalculator.city);

		decorationBuilder.city = city;
		decorationBuilder.decorators = new ArrayList<>();
		decorationBuilder.decorators.add(new ResidentialDecorator(city));
		decorationBuilder.decorators.add(new CommercialDecorator(city));
		decorationBuilder.decorators.add(new IndustrialDecorator(city));
		decorationBuilder.decorators.add(new HarborDecorator(city));
		decorationBuilder.decorators.add(new FisherHutDecorator(city));
		decorationBuilder.decorators.add(new FarmDecorator(city));

		happinessWorker.happinessCalculator = happinessCalculator;
		happinessWorker.city = city;
		happinessWorker.defaultPeople = (DefaultPeople) city.components[9];
	}

	/**
	 * Writes the three keys the loading constructor reads, inside an object the caller opens and
	 * closes.
	 */
	public final void save(JsonWriter writer) throws IOException {
		writer.name("survey");
		writer.beginObject();
		buildingSurvey.save(writer);
		writer.endObject();

		writer.name("build results");
		writer.beginArray();
		synchronized (buildResults) {
			for (BuildCommandResult result : buildResults) {
				writer.beginObject();
				result.save(writer);
				writer.endObject();
			}
		}
		writer.endArray();

		writer.name("attribute containers");
		writer.beginArray();
		// Only buildings that have a container are written, each as [x, y, {container}], matching
		// the loading format.
		for (int i = 0; i < city.buildings.size(); i++) {
			Building building = city.buildings.get(i);
			ConcreteAttributeContainer container = (ConcreteAttributeContainer) building.attributeContainer;
			if (container != null) {
				writer.beginArray();
				writer.value(building.x);
				writer.value(building.y);
				writer.beginObject();
				container.save(writer);
				writer.endObject();
				writer.endArray();
			}
		}
		writer.endArray();
	}

	@Override
	public final void update() {
		super.update();

		// The emptiness check outside the lock avoids locking and logging on updates with nothing
		// queued.
		if (!finalActions.isEmpty()) {
			long time = SystemClock.uptimeMillis();
			synchronized (finalActions) {
				// This runs actions while the queue is non-empty and under 20 ms have passed, or
				// while more than 100 remain. For example, with 150 queued actions taking 1 ms
				// each, 20 run within the budget and 30 more run until 100 are left, for 50 in
				// total.
				while (!finalActions.isEmpty() && SystemClock.uptimeMillis() - time < 20 || finalActions.size() > 100)
					finalActions.poll().run();
			}
			Log.i("Management", "Spend overall time of " + (SystemClock.uptimeMillis() - time) + "ms in final actions"
					+ ", " + finalActions.size() + " left");
		}
	}
}
