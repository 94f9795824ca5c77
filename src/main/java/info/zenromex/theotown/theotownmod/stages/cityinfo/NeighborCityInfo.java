/*
 * For each created neighbor city, lists a clickable title followed by a power row and a water row,
 * with sections separated. Each row is a TradingListItem wrapping an anonymous TradingItem that
 * reads and writes the export amount in that neighbor's TradingRelation. A good can be traded only
 * when both cities share the same infinite-money setting and a wire or pipe connection points into
 * the neighbor's area. Otherwise the row shows it as unavailable and its amount is reset to 0. A
 * row's draw stores the horizontal zones that its onClick later uses to step the amount.
 */
package info.zenromex.theotown.theotownmod.stages.cityinfo;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.components.DefaultBudget;
import info.zenromex.theotown.theotownmod.components.DefaultPower;
import info.zenromex.theotown.theotownmod.components.DefaultWater;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.Direction;
import info.zenromex.theotown.theotownmod.map.NeighborCity;
import info.zenromex.theotown.theotownmod.map.TradingRelation;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.map.objects.Pipe;
import info.zenromex.theotown.theotownmod.map.objects.Wire;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.resources.SoundPlayer;
import info.zenromex.theotown.theotownmod.resources.SoundType;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.GameStack;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stapel2DGameContext;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Translator;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;
import info.zenromex.theotown.theotownmod.stapel2d.gui.ListItem;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Skin;
import info.zenromex.theotown.theotownmod.util.Localizer;

import java.util.ArrayList;
import java.util.List;

public final class NeighborCityInfo extends ListBasedCityInfo {

	/**
	 * Returns true once a connected wire's adjacent tile, one step in its connection direction,
	 * lies inside the neighbor's area. Wires without a connection are skipped, and if no wire
	 * qualifies the result is false.
	 */
	private static boolean checkPowerConnection(City city, NeighborCity neighbor) {
		for (int x = 0; x < city.wires.getConnectionSize(); x++) {
			Wire wire = city.wires.getConnection(x);
			if (!wire.hasConnection()) {
				continue;
			}
			int dir = wire.connectionDir;
			if (neighbor.contains(wire.x + Direction.differenceX(dir), wire.y + Direction.differenceY(dir))) {
				return true;
			}
		}
		return false;
	}

	private static boolean checkWaterConnection(City city, NeighborCity neighbor) {
		for (int x = 0; x < city.pipes.getConnectionSize(); x++) {
			Pipe pipe = city.pipes.getConnection(x);
			if (!pipe.hasConnection()) {
				continue;
			}
			int dir = pipe.connectionDir;
			if (neighbor.contains(pipe.x + Direction.differenceX(dir), pipe.y + Direction.differenceY(dir))) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void build(City city, Gadget area, Stapel2DGameContext context, GameStack gameStack) {
		super.build(city, area, context, gameStack);

		DefaultPower power = (DefaultPower) city.components[5];
		DefaultWater water = (DefaultWater) city.components[8];
		DefaultBudget budget = (DefaultBudget) city.components[CityComponent.TYPE_BUDGET];
		final List<NeighborCity> neighbors = city.neighbors;
		final Translator translator = city.translator;
		// Only the surplus can be exported, floored at 0: a city producing 1200 and consuming 1500
		// gets 0. The value is fixed when the list is built, not read again on each click.
		final int availablePower = Math.max(power.nativeAvailablePower() - power.nativeConsumedPower(), 0);
		final int availableWater = Math.max(water.nativeAvailableWater() - water.nativeConsumedWater(), 0);

		// Filtering before the loop lets the separator test below know which listed neighbor is
		// last.
		List<NeighborCity> cities = new ArrayList<NeighborCity>();
		for (int i = 0; i < neighbors.size(); i++) {
			NeighborCity c = neighbors.get(i);
			if (c.created) {
				cities.add(c);
			}
		}
		for (int i = 0; i < cities.size(); i++) {
			final NeighborCity neighbor = cities.get(i);
			final TradingRelation rel = neighbor.tradingRelation;
			// check if neighbor has been created
			if (!neighbor.created) {
				continue;
			}

			// Offset between the two cities' centers; only the larger axis is kept, and a tie
			// keeps dy. For example, dx 40 and dy −10 becomes (40, 0), which is turned into one of
			// four direction indices for the title.
			int dx = neighbor.x + neighbor.lightCityInfo.width / 2 - city.width / 2;
			int dy = neighbor.y + neighbor.lightCityInfo.height / 2 - city.height / 2;
			if (Math.abs(dx) > Math.abs(dy)) {
				dy = 0;
			} else {
				dx = 0;
			}
			int dirIndex = Direction.toIndex(Direction.fromDifferential(dx, dy));
			String[] shortDirections = {
			        "SE",
			        "NE",
			        "NW",
			        "SW",
			};
			String shortDir = shortDirections[dirIndex];
			final boolean powerConnection = checkPowerConnection(city, neighbor);
			final boolean waterConnection = checkWaterConnection(city, neighbor);
			final boolean tradingPossible = neighbor.created && neighbor.lightCityInfo.gameMode.infinityMoney == city.mode.infinityMoney;

			// create title
			addClickableCategory(new String[] {
			        city.name,
			        " <-> ",
			        neighbor.lightCityInfo.name + " (" + shortDir + ")",
			});

			// energy
			listBox.addItem(new TradingListItem(new TradingItem() {

				@Override
				int getIcon() {
					return Resources.ICON_ENERGY;
				}

				@Override
				String getName() {
					return translator.translate(R.string.ci_neighbor_power);
				}

				@Override
				boolean canBeTraded() {
					return tradingPossible && powerConnection;
				}

				@Override
				int getMaxAmount() {
					return availablePower;
				}

				@Override
				int getMinAmount() {
					// Negative amounts are imports bounded by the neighbor's maximum; positive
					// amounts are exports bounded by this city's surplus.
					return -neighbor.maxPower;
				}

				@Override
				int getAmount() {
					return rel.energyExport;
				}

				@Override
				int getPrice(int amount) {
					return (int) DefaultBudget.getPowerTradingPrice(amount);
				}

				@Override
				String localizeAmount(int a) {
					return String.format(translator.translate(R.string.energy), a);
				}

				@Override
				void setAmount(int amount) {
					rel.energyExport = amount;
				}
			}, translator));

			// water
			listBox.addItem(new TradingListItem(new TradingItem() {

				@Override
				int getIcon() {
					return Resources.ICON_WATER;
				}

				@Override
				String getName() {
					return translator.translate(R.string.ci_neighbor_water);
				}

				@Override
				boolean canBeTraded() {
					return tradingPossible && waterConnection;
				}

				@Override
				int getMaxAmount() {
					return availableWater;
				}

				@Override
				int getMinAmount() {
					return -neighbor.maxWater;
				}

				@Override
				int getAmount() {
					return rel.waterExport;
				}

				@Override
				int getPrice(int amount) {
					return (int) DefaultBudget.getWaterTradingPrice(amount);
				}

				@Override
				String localizeAmount(int a) {
					return String.format(translator.translate(R.string.water), a);
				}

				@Override
				void setAmount(int amount) {
					rel.waterExport = amount;
				}
			}, translator));

			if (i < cities.size() - 1) {
				addSeparator();
			}
		}
	}

	/**
	 * One 20-pixel row per traded good. draw writes minX, maxX and amountWidth and onClick reads
	 * them, so clicks are tested against the zones from the last drawn frame.
	 */
	private static final class TradingListItem extends ListItem {

		private int minX, maxX;
		private int amountWidth;
		private TradingItem item;
		private Translator translator;

		public TradingListItem(TradingItem item, Translator translator) {
			super("");
			this.item = item;
			this.translator = translator;

			// A good that cannot be traded has its relation amount cleared as soon as its row is
			// built.
			if (!item.canBeTraded()) {
				item.setAmount(0);
			}
		}

		@Override
		public void onClick(int x, int y) {
			int min = item.getMinAmount();
			int max = item.getMaxAmount();
			int a = item.getAmount();
			int old = a;

			// A click left of the centered amount text lowers the amount by 500. A positive result
			// is rounded up to a multiple of 500, so 1700 becomes 1500 rather than 1200, and the
			// result is clamped to the minimum.
			if (x >= minX && x <= (minX + maxX) / 2 - amountWidth / 2) {
				a -= 500;
				if (a > 0) {
					a = (a + 500 - 1) / 500 * 500;
				}
				a = Math.max(a, min);
			} else if (x >= (minX + maxX) / 2 + amountWidth / 2 && x < maxX) {
				a += 500;
				if (a < 0) {
					a = -(-a + 500 - 1) / 500 * 500;
				}
				a = Math.min(a, max);
			}
			item.setAmount(a);

			// The sound plays only when the amount actually changed, so clicks at a bound are
			// silent.
			if (a != old) {
				SoundPlayer.instance.play(Resources.SOUND_CLICK, SoundType.UI);
			}
		}

		@Override
		public int getHeight(boolean selected) {
			return 20;
		}

		@Override
		public void draw(boolean selected, int colorVariable, int x, int y, int width, int height, Skin skin) {
			drawBackground(false, colorVariable, x, y, width, height, skin);

			Engine e = skin.engine;
			e.setColor(Colors.WHITE);
			e.setScale(0.5f, 0.5f);
			e.drawImage(Resources.IMAGE_WORLD, x, y, 20, 20, 0.5f, 0.5f, item.getIcon());
			e.setScale(1, 1);

			e.setColor(Colors.BLACK);
			String name = item.getName();
			e.drawText(skin.fontDefault, name, x + 20, y, 0, height, 0, 0.5f);
			minX = 20 + Math.round(skin.fontDefault.getWidth(name)) / 10 * 10;

			if (!item.canBeTraded()) {
				e.setColor(Colors.LIGHT_GRAY);
				e.drawText(skin.fontDefault, translator.translate(R.string.ci_neighbor_notavailable), minX + x, y, width - minX, height, 1, 0.5f);
				e.setColor(Colors.BLACK);
			} else {
				int currentA = item.getAmount();
				int currentMinA = item.getMinAmount();
				int currentMaxA = item.getMaxAmount();

				// The amount and its price are both shown negated; the price is green when it is
				// zero or more and red otherwise.
				int priceToReceive = -item.getPrice(currentA);
				String s = Localizer.localizeMoney(priceToReceive, false);
				// maxX first places the price at the right edge. It is then reset, together with
				// minX, to 50 and width − 30, which are the click zone bounds that onClick uses.
				maxX = width - Math.round(skin.fontDefault.getWidth(s)) - 2;
				e.setColor(priceToReceive >= 0 ? Colors.DARK_GREEN : Colors.DARK_RED);
				e.drawText(skin.fontDefault, s, maxX + x, y, 0, height, 0, 0.5f);
				e.setColor(Colors.BLACK);

				minX = 50;
				maxX = width - 30;
				s = item.localizeAmount(-currentA);
				e.drawText(skin.fontDefault, s, (minX + maxX) / 2 + x, y, 0, height, 0.5f, 0.5f);
				// Adding 8 to the text width leaves a dead zone around the centered amount,
				// between the two click zones.
				amountWidth = Math.round(skin.fontDefault.getWidth(s)) + 8;

				// Each arrow turns gray once the amount has reached the bound in its direction.
				e.setColor(currentA > currentMinA ? Colors.MARINE_BLUE : Colors.LIGHT_GRAY);
				e.drawText(skin.fontSmall, "<-" + translator.translate(R.string.ci_neighbor_import) + "(" + item.localizeAmount(-currentMinA) + ")", (minX + maxX) / 2 + x - amountWidth / 2, y, 0, height, 1, 0.5f);
				e.setColor(currentA < currentMaxA ? Colors.MARINE_BLUE : Colors.LIGHT_GRAY);
				e.drawText(skin.fontSmall, translator.translate(R.string.ci_neighbor_export) + "(" + item.localizeAmount(-currentMaxA) + ")" + "->", (minX + maxX) / 2 + x + amountWidth / 2, y, 0, height, 0, 0.5f);
				e.setColor(Colors.BLACK);
			}

			e.setColor(Colors.WHITE);
		}

	}

	/**
	 * Lets TradingListItem draw and adjust power and water the same way; amounts are in the good's
	 * own units, and getPrice turns an amount into money.
	 */
	private static abstract class TradingItem {

		abstract int getIcon();

		abstract String getName();

		abstract boolean canBeTraded();

		abstract int getMaxAmount();

		abstract int getMinAmount();

		abstract int getAmount();

		abstract void setAmount(int amount);

		abstract String localizeAmount(int a);

		abstract int getPrice(int amount);

	}

	@Override
	public String toString() {
		return "Neighbor";
	}

	@Override
	public int getIcon() {
		return Resources.ICON_NEIGHBORHOOD_COMMERCIAL;
	}

	@Override
	public int getTitleId(City city) {
		return R.string.ci_neighbor_title;
	}

}
