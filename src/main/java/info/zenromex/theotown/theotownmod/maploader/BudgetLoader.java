/*
 * Reads and writes the city's budget component under the "budget" tag. With no saved section, a
 * budget is started with the middle game mode's starting money. Otherwise the budget is rebuilt
 * from the saved JSON object, and saving wraps the budget's own output in an object.
 */
package info.zenromex.theotown.theotownmod.maploader;

import info.zenromex.theotown.theotownmod.components.DefaultBudget;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.GameMode;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;
import info.zenromex.theotown.theotownmod.util.json.JsonWriter;

import java.io.IOException;

public final class BudgetLoader extends ComponentLoader {

	@Override
	public final String getTag() {
		return "budget";
	}

	@Override
	public final City loadNoSource(City city) {
		city.applyComponent(new DefaultBudget(GameMode.MIDDLE.moneyAtStart));
		return city;
	}

	@Override
	public final City loadTag(JsonReader reader, City city) throws IOException {
		reader.beginObject();
		// The object's opening and closing braces are consumed here, around the constructor, so
		// the DefaultBudget reader constructor works only on the fields inside the object.
		city.applyComponent(new DefaultBudget(reader));
		reader.endObject();
		return city;
	}

	@Override
	public final void saveTag(JsonWriter writer, City city) throws IOException {
		// The budget is fetched from the component array by its type slot and cast to
		// DefaultBudget, the type that both load paths apply.
		writer.beginObject();

		((DefaultBudget) city.components[CityComponent.TYPE_BUDGET]).save(writer);

		writer.endObject();
	}

}
