package info.zenromex.theotown.theotownmod.map.components;

import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Translator;
import info.zenromex.theotown.theotownmod.util.Saveable;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;
import info.zenromex.theotown.theotownmod.util.json.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A Notification makes a city change noticed by the player. Notifications provide a
 * message, an icon and possible actions.
 * 
 */
public abstract class Notification implements Saveable {
	/**
	 * Persisted state is counter, lastShownDay and the condition. The close and rebuild flags are
	 * not saved.
	 */
	protected City city;
	protected boolean closeMe;
	protected boolean rebuildMe;
	protected AbstractCondition condition;
	protected Translator translator;

	/** Counts how often this notification has been closed */
	public int counter;

	private long lastShownDay;

	/**
	 * Without a condition, save writes no "condition" entry.
	 */
	public Notification(City city) {
		this(city, null);
	}

	public Notification(City city, AbstractCondition condition) {
		this.city = city;
		// The translator is taken from the city once, at construction.
		translator = city.translator;
		this.condition = condition;
	}

	public boolean checkCondition() {
		return condition.evaluate();
	}

	/**
	 * Marks this notification to be closed.
	 * 
	 * @see #onClose()
	 */
	protected final void close() {
		closeMe = true;
	}

	/**
	 * Returns whether this notification should be closed.
	 * 
	 * @return Whether this notification should be closed
	 */
	public final boolean closeMe() {
		return closeMe;
	}

	/**
	 * Returns the actions which are displayed for this notification: a close action if
	 * it is closeable and a locate action if it has a location.
	 * 
	 * @return The actions which are displayed for this notification
	 */
	public List<NotificationAction> getActions() {
		// A new list is built on each call, so the actions reflect isCloseable() and hasLocation()
		// at that moment.
		final List<NotificationAction> actions = new ArrayList<NotificationAction>();
		if (isCloseable()) {
			// This close action only sets the flag. Unlike onClose(), it does not increment
			// counter or store the day.
			actions.add(new NotificationAction(Resources.ICON_CANCEL, new Runnable() {

				@Override
				public void run() {
					closeMe = true;
				}

			}));
		}
		if (hasLocation()) {
			actions.add(new NotificationAction(Resources.ICON_LOCATE, new Runnable() {

				@Override
				public void run() {
					// Checked again because the action may run long after the list was built.
					if (hasLocation()) {
						// The subclass hook runs before the view is moved.
						onLocationClick();
						float ix = getLocationX();
						float iy = getLocationY();
						// Map coordinates must be turned into rotated view coordinates before the
						// view is centered.
						float x = city.originalToRotatedX(ix, iy);
						float y = city.originalToRotatedY(ix, iy);
						city.setViewTo(x, y);
						// Zoom is always reset to a scale of 4 on locate.
						city.iso.setAbsScale(4, 4);
					}
				}

			}));
		}
		return actions;
	}

	/**
	 * Returns the id of this notification.
	 * 
	 * @return The id of this notification
	 */
	public abstract String getID();

	/**
	 * Returns the icon resource id to be displayed on the notification.
	 * 
	 * @return The icon resource id
	 */
	public abstract int getIconID();

	/**
	 * Returns a building which is related to this notification. If this method was not
	 * overridden, an UnsupportedOperationException will be thrown. Please also override
	 * hasLocation when you override this method. The view is moved to the center
	 * position defined by {@link #getLocationX()} and {@link #getLocationY()}.
	 * 
	 * @return The relevant building
	 */
	protected Building getLocationBuilding() {
		throw new UnsupportedOperationException();
	}

	protected float getLocationX() {
		Building building = getLocationBuilding();
		// This is the centre of the footprint. For x = 10, width 3 it gives 11.0; for width 2 it
		// gives 10.5.
		return building.x + (building.draft.width - 1) / 2.0f;
	}

	protected float getLocationY() {
		Building building = getLocationBuilding();
		return building.y + (building.draft.height - 1) / 2.0f;
	}

	/**
	 * Returns the translated message of this notification for displaying it in the GUI
	 * 
	 * @return The message of this notification
	 */
	public abstract String getMessage();

	/**
	 * Returns whether this notification can present a {@link Building} or a position on
	 * the map by relocating the view. Return <code>false</code>, if
	 * <code>getLocationBuilding()</code> would throw an
	 * <code>UnsupportedOperationException</code>
	 * 
	 * @return Whether this notification can present a Building or a position on the map
	 */
	protected boolean hasLocation() {
		return false;
	}

	@Override
	public int hashCode() {
		// The hash depends only on the id, so instances with the same id hash alike.
		return getID().hashCode();
	}

	/**
	 * Returns whether this notification can be closed using a close button.
	 * 
	 * @return <code>true</code>, if this notification can be closed
	 */
	public boolean isCloseable() {
		return true;
	}

	/**
	 * Returns whether this notification is important. By default, this method returns
	 * <code>false</code>
	 * 
	 * @return <code>true</code>, if this notification is important
	 */
	public boolean isImportant() {
		return false;
	}

	@Override
	public final void load(JsonReader reader) throws IOException {
		// Keys may come in any order, and unknown keys are skipped. The caller opens and closes
		// the enclosing object.
		while (reader.hasNext()) {
			switch (reader.nextName()) {
			case "counter":
				counter = reader.nextInt();
				break;
			case "last shown day":
				lastShownDay = reader.nextLong();
				break;
			case "condition":
				// The condition reads its own fields between these brackets, matching save().
				reader.beginObject();
				if (condition != null) {
					condition.load(reader);
				}
				reader.endObject();
				break;
			default:
				reader.skipValue();
				break;
			}
		}
	}

	/**
	 * This method gets called, when this notification gets closed. By default, this
	 * method calls {@link #close()}, increments the counter and stores the current day.
	 */
	public void onClose() {
		close();
		counter++;
		// Stores the day of closing, read from the Date component at index 1.
		lastShownDay = ((Date) city.components[CityComponent.TYPE_DATE]).getAbsoluteDay();
	}

	protected void onLocationClick() {
	}

	/**
	 * This method gets called, when this notification is displayed.
	 */
	public void onShow() {
		// Both flags are reset so that a notification shown again is not closed or rebuilt at
		// once.
		closeMe = false;
		rebuildMe = false;
		lastShownDay = ((Date) city.components[CityComponent.TYPE_DATE]).getAbsoluteDay();
	}

	public void update() {
	}

	/**
	 * Marks this notification to be rebuilt.
	 */
	protected final void rebuild() {
		rebuildMe = true;
	}

	public final boolean rebuildMe() {
		return rebuildMe;
	}

	@Override
	public final void save(JsonWriter writer) throws IOException {
		// The key names must match the ones read in load().
		writer.name("counter").value(counter);
		writer.name("last shown day").value(lastShownDay);
		if (condition != null) {
			writer.name("condition").beginObject();
			condition.save(writer);
			writer.endObject();
		}
	}

	/**
	 * Returns whether this notification will be shown only once. By default, this method
	 * returns <code>false</code>.
	 * 
	 * @return <code>true</code>, if this notification will be shown only once
	 */
	public boolean showOnlyOnce() {
		return false;
	}

	@Override
	public String toString() {
		return "Notification: " + getID() + ", counter: " + counter;
	}

}
