package info.zenromex.theotown.theotownmod.components.traffic;

import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.map.components.Date;
import info.zenromex.theotown.theotownmod.stapel2d.util.CyclicWorker;
import info.zenromex.theotown.theotownmod.util.Saveable;

import java.util.ArrayList;
import java.util.List;

/**
 * One kind of traffic of the city. The traffic component starts the workers on every update and
 * the dayly workers on every new day.
 */
public abstract class TrafficHandler implements Saveable {
	protected City city;

	public List<CyclicWorker> workers = new ArrayList<>();
	public List<CyclicWorker> daylyWorkers = new ArrayList<>();

	/**
	 * Animation time of the last move, -1 before the first
	 */
	private int lastTime = -1;

	public TrafficHandler(City city) {
		this.city = city;
	}

	/**
	 * Called once the city is complete, before the first update.
	 */
	public void prepare() {
	}

	public void dispose() {
		for (CyclicWorker worker : workers)
			worker.join();
		for (CyclicWorker worker : daylyWorkers)
			worker.join();
	}

	protected final int getTime() {
		return ((Date) city.components[CityComponent.TYPE_DATE]).getAnimationTime();
	}

	/**
	 * Animation time since the last call, at most one second so that a long pause doesn't make
	 * things jump.
	 */
	protected final int nextTimeDelta() {
		int time = getTime();
		int delta = lastTime < 0 ? 0 : time - lastTime;
		lastTime = time;
		return Math.max(Math.min(delta, 1000), 0);
	}
}
