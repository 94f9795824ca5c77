package info.zenromex.theotown.theotownmod.stages.cityinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import info.zenromex.theotown.theotownmod.Host;
import info.zenromex.theotown.theotownmod.Player;
import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.components.BudgetItem;
import info.zenromex.theotown.theotownmod.components.DefaultBudget;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.GameMode;
import info.zenromex.theotown.theotownmod.map.NeighborCity;
import info.zenromex.theotown.theotownmod.map.TradingRelation;
import info.zenromex.theotown.theotownmod.maploader.CityKeeper;
import info.zenromex.theotown.theotownmod.maploader.LightCityInfo;
import info.zenromex.theotown.theotownmod.stages.GameStage;
import info.zenromex.theotown.theotownmod.stages.RegionStage;
import info.zenromex.theotown.theotownmod.stapel2d.gui.ListBox;
import info.zenromex.theotown.theotownmod.util.json.DefaultJsonReader;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;

import java.io.IOException;
import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Trade with neighbour cities (G3): the neighbour tab, its rules, the budget and the city file. */
@RunWith(RobolectricTestRunner.class)
public class NeighborTradeTest {

	/**
	 * Links a neighbour the way the region does when it opens one of its cities (RegionStage.connectNeighbors): the
	 * neighbour's border connections are rebuilt in this city and the neighbour gets its trading relation. The
	 * neighbour's header holds one wire leaving its west edge at y 10 and the power it has to spare.
	 */
	private static NeighborCity link(City city, String name, String mode, int x, int y, TradingRelation relation)
			throws IOException {
		JsonReader reader = new DefaultJsonReader(new StringReader("{\"name\":\"" + name + "\",\"width\":64,\"height\":64,"
				+ "\"gamemode\":\"" + mode + "\",\"power\":[1200,200],\"water\":[0,0],"
				+ "\"connections\":[{\"type\":1,\"id\":\"$wire00\",\"x\":0,\"y\":10,\"dir\":4}]}"));
		reader.beginObject();
		LightCityInfo info = new LightCityInfo(reader);
		reader.endObject();
		info.applyConnections(city, -x, -y);
		NeighborCity neighbor = new NeighborCity(info, x, y, relation, true, "$Map(0|0|1|1)");
		city.neighbors.add(neighbor);
		return neighbor;
	}

	@Test
	public void powerIsTradedOverAWireWithinTheNeighboursSpareAndShowsInTheBudgetAndTheFile() throws IOException {
		Player p = Player.start();
		Host host = p.host;
		GameStage game = p.found("1", null, GameMode.EASY);
		City city = game.city;
		TradingRelation east = new TradingRelation();
		east.id = "$Map(1|0|1|1)";
		// Water was traded before, but there is no pipe to this neighbour.
		east.waterExport = -300;
		link(city, "Eastwick", "EASY", city.width, 0, east);
		// A sandbox neighbour has infinite money, this city has not: they cannot trade.
		TradingRelation sandbox = new TradingRelation();
		sandbox.id = "$Map(1|1|1|1)";
		sandbox.energyExport = 500;
		link(city, "Sandport", "SANDBOX", city.width, city.height, sandbox);

		host.tap("cmdCityName");
		host.tap("cmdNeighbor");
		ListBox list = p.topList();
		assertEquals(0, east.waterExport);
		assertEquals(0, sandbox.energyExport);
		// The energy row of the first neighbour: import on the left, export on the right.
		float importX = 60f / list.getWidth();
		float exportX = (list.getWidth() - 40f) / list.getWidth();
		p.tapRow(list, 1, importX);
		assertEquals(-500, east.energyExport);
		p.tapRow(list, 1, importX);
		p.tapRow(list, 1, importX);
		// Eastwick has 1000 to spare.
		assertEquals(-1000, east.energyExport);
		p.tapRow(list, 1, exportX);
		p.tapRow(list, 1, exportX);
		p.tapRow(list, 1, exportX);
		// This city makes no power, so it has none to export.
		assertEquals(0, east.energyExport);
		p.tapRow(list, 1, importX);
		p.tapRow(list, 1, importX);
		assertEquals(-1000, east.energyExport);

		// 1000 imported cost 100 a month, listed as the neighbours' spending.
		long neighbors = 0;
		for (BudgetItem item : ((DefaultBudget) city.components[0]).getSpendingItems()) {
			if (item.getNameId() == R.string.ci_neighbor_title) {
				neighbors = item.getAmount();
			}
		}
		assertEquals(-100, neighbors);
		host.tap("cmdBudget");
		assertTrue(Player.indexOf(p.topList(), host.context.translate(R.string.ci_neighbor_title)) >= 0);

		host.tap("cmdClose");
		host.key("MENU");
		p.tapRow(p.text(R.string.menu_save));
		host.frames(2);
		host.until(GameStage.class, 100000);
		CityKeeper saved = new CityKeeper(game.cityKeeper.file, host.context);
		saved.loadLightInfo();
		TradingRelation stored = null;
		for (TradingRelation relation : saved.info.tradingRelations) {
			if (relation.id.equals(east.id)) {
				stored = relation;
			}
		}
		assertEquals(-1000, stored.energyExport);
		assertEquals(0, stored.waterExport);
	}
}
