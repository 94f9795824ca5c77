/*
 * Supplies the city's DefaultTraffic component, whose constructor reads the "traffic" object
 * together with the city. Saving writes one named sub-object for each of the car, ship, train and
 * flying-object handlers, filled by that handler's own save. It then writes an action place
 * controller object holding a single "active" array.
 */
package info.zenromex.theotown.theotownmod.maploader;

import info.zenromex.theotown.theotownmod.components.DefaultTraffic;
import info.zenromex.theotown.theotownmod.components.actionplace.ActionPlaceController;
import info.zenromex.theotown.theotownmod.components.actionplace.ActionPlaceType;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;
import info.zenromex.theotown.theotownmod.util.json.JsonWriter;

import java.io.IOException;

public final class TrafficLoader extends ComponentLoader {
	@Override
	public String getTag() {
		return "traffic";
	}

	@Override
	public City loadNoSource(City city) {
		city.applyComponent(new DefaultTraffic());
		return city;
	}

	@Override
	public City loadTag(JsonReader reader, City city) throws IOException {
		reader.beginObject();
		city.applyComponent(new DefaultTraffic(reader, city));
		reader.endObject();
		return city;
	}

	@Override
	public void saveTag(JsonWriter writer, City city) throws IOException {
		writer.beginObject();
		// The slot at index 7 must hold a DefaultTraffic; the cast throws ClassCastException
		// otherwise.
		DefaultTraffic traffic = (DefaultTraffic) city.components[7];

		writer.name("car handler").beginObject();
		traffic.carHandler.save(writer);
		writer.endObject();

		writer.name("ship handler").beginObject();
		traffic.shipHandler.save(writer);
		writer.endObject();

		writer.name("train handler").beginObject();
		traffic.trainHandler.save(writer);
		writer.endObject();

		writer.name("flyingObject handler").beginObject();
		traffic.flyingObjectHandler.save(writer);
		writer.endObject();

		writer.name("action place controller").beginObject();
		ActionPlaceController controller = traffic.actionPlaceController;
		writer.name("active").beginArray();
		// For each type index in order, the array gets a boolean, and after each true entry the
		// target's own output followed by 0. With COUNT 3 and only type 1 active: false, true,
		// target output, 0, false.
		for (int i = 0; i < ActionPlaceType.COUNT; i++) {
			writer.value(controller.isTypeActive[i]);

			if (controller.isTypeActive[i]) {
				controller.targets[i].save(writer);
				writer.value(0);
			}
		}
		writer.endArray();
		writer.endObject();

		writer.endObject();
	}
}
