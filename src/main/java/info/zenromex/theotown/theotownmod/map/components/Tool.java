package info.zenromex.theotown.theotownmod.map.components;

import info.zenromex.theotown.theotownmod.map.Drawer;
import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.miniatureview.MiniatureViewColoring;

import java.util.ArrayList;
import java.util.List;

/**
 * A tool is a city component that handles the clicks of the player on the map.
 * 
 */
public abstract class Tool extends CityComponent implements MiniatureViewColoring {

	/**
	 * Click listeners get map coordinates and the tile only, not screen coordinates.
	 */
	public static interface ClickListener {
		void onClick(int mapX, int mapY, Tile tile);
	}

	protected MoneyNeededListener moneyNeededListener;
	protected QuestionListener questionListener;
	protected List<ToolAction> actions = new ArrayList<>();
	/**
	 * This class only adds to this list; it has no unregister method.
	 */
	private List<ClickListener> listeners = new ArrayList<ClickListener>();

	/**
	 * By default a tool cannot move: canMove() and move() both return false.
	 */
	public boolean canMove(int x, int y) {
		return false;
	}

	/**
	 * This method gets executed, when the player clicks on a position of the map. It
	 * notifies the registered click listeners first and then calls
	 * {@link #onClick(int, int, Tile, float, float, int, int)}.
	 * 
	 * @param x
	 *            The x map value of the clicked tile
	 * @param y
	 *            The y map value of the clicked tile
	 * @param tile
	 *            The clicked tile
	 * @param isoX
	 *            The x map value of the click, with its fraction
	 * @param isoY
	 *            The y map value of the click, with its fraction
	 * @param absX
	 *            The x screen value of the click
	 * @param absY
	 *            The y screen value of the click
	 */
	public final void click(int x, int y, Tile tile, float isoX, float isoY, int absX, int absY) {
		// The size is re-read on each pass, so listeners added during dispatch are also called
		// this round.
		for (int index = 0; index < listeners.size(); index++) {
			listeners.get(index).onClick(x, y, tile);
		}
		// The tool's own handling runs only after every listener has been notified.
		onClick(x, y, tile, isoX, isoY, absX, absY);
	}

	public abstract void draw(int x, int y, Tile tile, Drawer drawer);

	public abstract void drawEdge(int x, int y, Tile tile, Drawer drawer, int edge);

	public boolean ensureValidPosition() {
		return true;
	}

	/**
	 * Returns the live list, not a copy, so callers' changes affect the tool.
	 */
	public final List<ToolAction> getActions() {
		return actions;
	}

	public abstract String getName();

	@Override
	public final int getType() {
		return 13;
	}

	/**
	 * @param newX
	 * @param newY
	 * @return Whether the movement has been successful
	 */
	public boolean move(int newX, int newY) {
		return false;
	}

	public abstract void onClick(int x, int y, Tile tile, float isoX, float isoY, int absX, int absY);

	/**
	 * Registers the given listener as a listener that gets notified on each click of
	 * this tool.
	 * 
	 * @param listener
	 *            The listener that gets notified
	 */
	public final void registerClickListener(ClickListener listener) {
		listeners.add(listener);
	}

	public boolean reversedMovement() {
		return false;
	}

	/**
	 * Both listeners stay null until they are set.
	 */
	public final void setMoneyNeededListener(MoneyNeededListener moneyNeededListener) {
		this.moneyNeededListener = moneyNeededListener;
	}

	public final void setQuestionListener(QuestionListener questionListener) {
		this.questionListener = questionListener;
	}

}
