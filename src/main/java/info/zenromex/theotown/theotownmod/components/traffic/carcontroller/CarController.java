package info.zenromex.theotown.theotownmod.components.traffic.carcontroller;

import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.objects.Car;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;
import info.zenromex.theotown.theotownmod.util.json.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives the cars of one kind of job. The car handler keeps its controllers in a fixed order, and
 * each car stores the index of its controller in Car.controller.
 */
public abstract class CarController {
	protected City city;
	protected CarSpawner spawner;
	/**
	 * Index of this controller in the handler's list
	 */
	protected int id;

	/**
	 * Cars of this controller that are on the map. The car handler adds and removes them.
	 */
	public final List<Car> cars = new ArrayList<>();

	public CarController(CarSpawner spawner) {
		this.spawner = spawner;
	}

	public void bind(City city, int id) {
		this.city = city;
		this.id = id;
	}

	/**
	 * Key of this controller's data in the saved city.
	 */
	public abstract String getName();

	/**
	 * Called once the city is complete, before the first update.
	 */
	public void prepare() {
	}

	/**
	 * Called regularly by the car handler.
	 */
	public abstract void update();

	/**
	 * Called when a car of this controller has reached the end of its way.
	 */
	public abstract void onTarget(Car car);

	/**
	 * Called when the car has finished its work at the end of its way. The building id is the
	 * packed position of the car's home building and param the number of stops made since it
	 * left. Returns whether the car drives on to another stop.
	 */
	public abstract boolean onWorkDone(int buildingId, int param);

	public void save(JsonWriter writer) throws IOException {
	}

	/**
	 * Reads the pairs written by save from an opened object.
	 */
	public void load(JsonReader reader) throws IOException {
		while (reader.hasNext()) {
			reader.nextName();
			reader.skipValue();
		}
	}
}
