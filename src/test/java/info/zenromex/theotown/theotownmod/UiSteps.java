package info.zenromex.theotown.theotownmod;

import info.zenromex.theotown.theotownmod.stages.GameStage;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;
import info.zenromex.theotown.theotownmod.stapel2d.gui.ListBox;
import info.zenromex.theotown.theotownmod.stapel2d.gui.ListItem;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Steps of the city-info, menu, settings and shop job tests that Host has no call for: rows of the game's list boxes
 * (drawn by the list itself, so found by their text and tapped where the list shows them), gadgets found by class,
 * and founding a new city from the region screen.
 */
public final class UiSteps {

	private UiSteps() {
	}

	/** Founds a city with the offered name and terrain from the region screen, as the user does, and plays into it. */
	public static GameStage newCity(Host host) {
		host.tap(host.context.translate(R.string.createcity_title));
		host.tap(host.context.translate(R.string.control_continue));
		host.tap(host.context.translate(R.string.createcity_start));
		GameStage stage = host.until(GameStage.class, 300);
		host.frames(5);
		return stage;
	}

	/** The last visible gadget of this class on the top stage, the one drawn on top; null if none. */
	public static <T> T find(Host host, Class<T> type) {
		return type.cast(find(Host.guiOf(host.top()), type));
	}

	private static Object find(Gadget gadget, Class<?> type) {
		if (gadget == null || !gadget.isVisible()) {
			return null;
		}
		Object found = type.isInstance(gadget) ? gadget : null;
		for (int i = 0; i < gadget.countChildren(); i++) {
			Object inner = find(gadget.getChild(i), type);
			if (inner != null) {
				found = inner;
			}
		}
		return found;
	}

	/** The last visible list box of the top stage, the one drawn on top. */
	public static ListBox topList(Host host) {
		return find(host, ListBox.class);
	}

	/** The texts of the visible rows; a row of cells gives its cells' texts joined by " | ". */
	public static List<String> rows(ListBox box) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < box.countItems(); i++) {
			ListItem item = box.getItem(i);
			if (item.isVisible()) {
				List<?> cells = cells(item);
				if (cells == null) {
					rows.add(textOf(item));
				} else {
					StringBuilder row = new StringBuilder();
					for (Object cell : cells) {
						row.append(row.length() > 0 ? " | " : "").append(textOf((ListItem) cell));
					}
					rows.add(row.toString());
				}
			}
		}
		return rows;
	}

	/** The index of the first visible row whose text, or one of whose cells' text, is the given one; -1 if none. */
	public static int indexOf(ListBox box, String text) {
		for (int i = 0; i < box.countItems(); i++) {
			ListItem item = box.getItem(i);
			if (item.isVisible() && (text.equals(textOf(item)) || cellOf(item, text) >= 0)) {
				return i;
			}
		}
		return -1;
	}

	/** Taps the first visible row with this text (in a row of cells, the middle of that cell). */
	public static void tapRow(Host host, ListBox box, String text) {
		int index = indexOf(box, text);
		if (index < 0) {
			throw new AssertionError("no row " + text + " in " + rows(box));
		}
		int cell = cellOf(box.getItem(index), text);
		if (cell < 0) {
			tapRow(host, box, index, 0.5f);
		} else {
			tapRow(host, box, index, (cell + 0.5f) / cells(box.getItem(index)).size());
		}
	}

	/** Taps row index at fx of the list's width, dragging the list first while the row lies outside its view. */
	public static void tapRow(Host host, ListBox box, int index, float fx) {
		for (int tries = 0; tries < 10; tries++) {
			int height = box.getItem(index).getHeight(index == box.selectedItem);
			int top = rowTop(box, index);
			int viewTop = box.getAbsoluteY();
			int viewBottom = viewTop + box.getClientHeight();
			if (top >= viewTop && top + height <= viewBottom) {
				host.tap(box.getAbsoluteX() + box.getWidth() * fx, top + height / 2f);
				return;
			}
			float middle = viewTop + box.getClientHeight() / 2f;
			float third = box.getClientHeight() / 3f;
			float distance = Math.max(-third, Math.min(third, middle - (top + height / 2f)));
			host.drag(box.getAbsoluteX() + 10, middle - distance / 2, box.getAbsoluteX() + 10, middle + distance / 2);
			// Lets the list coast to a stop.
			host.frames(120);
		}
		throw new AssertionError("row " + index + " does not scroll into view");
	}

	private static int rowTop(ListBox box, int index) {
		int y = box.getAbsoluteY() + Math.round(box.shiftY);
		for (int i = 0; i < index; i++) {
			ListItem item = box.getItem(i);
			if (item.isVisible()) {
				y += item.getHeight(i == box.selectedItem);
			}
		}
		return y;
	}

	/** The text a row was made with. */
	public static String textOf(ListItem item) {
		return (String) field(ListItem.class, "text", item);
	}

	private static List<?> cells(ListItem item) {
		for (Field field : item.getClass().getDeclaredFields()) {
			if (field.getName().equals("items") && List.class.isAssignableFrom(field.getType())) {
				return (List<?>) field(item.getClass(), "items", item);
			}
		}
		return null;
	}

	private static int cellOf(ListItem item, String text) {
		List<?> cells = cells(item);
		for (int i = 0; cells != null && i < cells.size(); i++) {
			if (text.equals(textOf((ListItem) cells.get(i)))) {
				return i;
			}
		}
		return -1;
	}

	private static Object field(Class<?> type, String name, Object owner) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
