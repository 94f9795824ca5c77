package info.zenromex.theotown.theotownmod.stages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import info.zenromex.theotown.theotownmod.Host;
import info.zenromex.theotown.theotownmod.Player;
import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.GameMode;
import info.zenromex.theotown.theotownmod.map.components.Budget;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.resources.TaskManager;
import info.zenromex.theotown.theotownmod.tools.BuildingTool;
import info.zenromex.theotown.theotownmod.ui.BuyOrVideoDialog;
import info.zenromex.theotown.theotownmod.ui.SpendDiamondsButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * I7: a rank bought in the rank list is reached the next day: award, unlocked buildings, the task dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class RankJobTest {

	private static Player p;
	private static Host host;

	private static City newCity() {
		p = Player.start();
		host = p.host;
		return p.found("ranks", null, GameMode.EASY).city;
	}

	@Test
	public void aBoughtRankIsReachedWithItsAwardAndUnlocks() {
		City city = newCity();
		Budget budget = (Budget) city.components[0];
		long money = budget.getEstate();
		int spent = host.activity.getSharedPreferences("info.zenromex.theotown.theotownmod.game", Context.MODE_PRIVATE)
				.getInt("not synced spend diamonds", 0);

		host.tap("cmdRank");
		host.until(CityInfoStage.class, 10);
		// Ranks two ahead can be bought with diamonds
		p.tapRow(p.topList(), 2, 0.5f);
		host.tap(p.find(SpendDiamondsButton.class));
		assertNull(p.find(BuyOrVideoDialog.class));
		host.tap("cmdClose");
		host.until(GameStage.class, 10);
		assertEquals(Drafts.RANKS.get(0), city.rank);

		// The next day brings the rank
		RankStage stage = null;
		for (int i = 0; i < 100 && stage == null; i++) {
			p.play(1, 250);
			stage = host.top() instanceof RankStage ? (RankStage) host.top() : null;
		}
		assertNotNull(stage);
		host.frames(2);
		assertEquals("$rnk_village_small", city.rank.id);
		assertEquals(money + 60 + 200, budget.getEstate());
		boolean logged = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) {
			logged |= item.msg.contains("&ea=Reached Rank, &el=$rnk_village_small");
		}
		assertTrue(logged);
		// Diamonds spent while the services are not connected wait to be synced
		assertTrue(host.activity.getSharedPreferences("info.zenromex.theotown.theotownmod.game", Context.MODE_PRIVATE)
				.getInt("not synced spend diamonds", 0) > spent);

		// The reach-rank task is explained once
		assertFalse(TaskManager.getInstance().TASK_REACH_RANK.completed);
		host.tap(p.text(R.string.control_gotit));
		assertTrue(TaskManager.getInstance().TASK_REACH_RANK.completed);

		// Choosing an unlocked building returns to the city with it in hand
		host.tap("cmdSelectableSelect$school01");
		host.until(GameStage.class, 10);
		assertTrue(city.components[13] instanceof BuildingTool);
	}

	@Test
	public void ranksOutOfReachAreNotSoldAndReachedOnesOnlyShown() {
		City city = newCity();
		long money = ((Budget) city.components[0]).getEstate();
		host.tap("cmdRank");
		host.until(CityInfoStage.class, 10);

		// Four ranks ahead is beyond what can be bought
		p.tapRow(p.topList(), 4, 0.5f);
		assertNull(p.find(BuyOrVideoDialog.class));
		assertEquals(CityInfoStage.class, host.top().getClass());

		// The rank the city has is shown without being paid again
		p.tapRow(p.topList(), 0, 0.5f);
		host.until(RankStage.class, 10);
		assertNull(host.find(p.text(R.string.rank_title)));
		host.tap(p.text(R.string.control_ok));
		host.until(CityInfoStage.class, 10);
		assertEquals(Drafts.RANKS.get(0), city.rank);
		assertEquals(money, ((Budget) city.components[0]).getEstate());
		host.tap("cmdClose");
	}
}
