/*
 * Base for city subsystems. Each reports a type index, is bound to a city and drives a list of
 * cyclic workers registered through addWorker. prepare and nextDay start every worker,
 * finishPrepare waits for them, and dispose waits and then empties the list. Draw and update hooks
 * do nothing by default.
 */
package info.zenromex.theotown.theotownmod.map.components;

import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.stapel2d.util.CyclicWorker;

import java.util.ArrayList;
import java.util.List;

public abstract class CityComponent implements DateListener {
	/*
	 * Component indices
	 */
	public static final int TYPE_BUDGET = 0;
	/**
	 * These indices double as slots in city.components, as Disaster's lookup of the date component
	 * shows.
	 */
	public static final int TYPE_DATE = 1;
	public static final int TYPE_INFLUENCE = 2;
	public static final int TYPE_MANAGEMENT = 3;
	public static final int TYPE_CATASTROPHE = 6;
	public static final int TYPE_DEMAND = 10;
	public static final int TYPE_BUILDMASK = 14;

	/**
	 * Null until bind is called.
	 */
	public City city;

	abstract public int getType();

	public List<CyclicWorker> workers = new ArrayList<CyclicWorker>();

	protected final void addWorker(CyclicWorker worker) {
		this.workers.add(worker);
	}

	public void bind(City city) {
		this.city = city;
	}

	/** waits for all workers and removes them */
	public void dispose() {
		for (CyclicWorker worker : workers)
			worker.join();
		workers.clear();
	}

	public void drawAfter(Engine e) {
	}

	public void drawBefore(Engine e) {
	}

	/**
	 * Waits for the workers started by prepare but, unlike dispose, keeps them registered for
	 * later starts.
	 */
	public void finishPrepare() {
		for (CyclicWorker worker : workers)
			worker.join();
	}

	@Override
	public void nextDay() {
		for (CyclicWorker worker : workers)
			worker.start();
	}

	public void prepare() {
		for (CyclicWorker worker : workers)
			worker.start();
	}

	public void update() {
	}
}
