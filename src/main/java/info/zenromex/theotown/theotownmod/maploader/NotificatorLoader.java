/*
 * Loads and saves the city's notifications under the "notificator" tag. Without stored data a
 * DefaultNotificator starts from the city alone; otherwise it reads the tag's object. Saving
 * writes each notification as a nested object.
 */
package info.zenromex.theotown.theotownmod.maploader;

import info.zenromex.theotown.theotownmod.components.notification.DefaultNotificator;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.components.Notification;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;
import info.zenromex.theotown.theotownmod.util.json.JsonWriter;

import java.io.IOException;

public final class NotificatorLoader extends ComponentLoader {

	private final String NOTIFICATOR_TAG = "notificator";
	
	@Override
	public final String getTag() {
		return NOTIFICATOR_TAG;
	}

	@Override
	public final City loadNoSource(City city) {
		city.applyComponent(new DefaultNotificator(city));
		
		return city;
	}
	
	@Override
	public final City loadTag(JsonReader reader, City city) throws IOException {
		reader.beginObject();
		// Both constructors take the city, and the reading one also consumes the object's
		// contents.
		city.applyComponent(new DefaultNotificator(city, reader));
		reader.endObject();
		
		return city;
	}

	@Override
	public final void saveTag(JsonWriter writer, City city) throws IOException {
		writer.beginObject();
		
		// Slot 4 is cast to DefaultNotificator; notifications are written in list order, and two
		// with the same ID would produce duplicate keys.
		for(Notification notification : ((DefaultNotificator)city.components[4]).notifications) {
			// Each notification is keyed by its ID
			writer.name(notification.getID());
			writer.beginObject();
			notification.save(writer);
			writer.endObject();
		}
		
		writer.endObject();
	}
}
