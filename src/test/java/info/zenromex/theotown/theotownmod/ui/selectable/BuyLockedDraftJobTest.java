package info.zenromex.theotown.theotownmod.ui.selectable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import info.zenromex.theotown.theotownmod.CityDriver;
import info.zenromex.theotown.theotownmod.Host;
import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.draft.FeatureDraft;
import info.zenromex.theotown.theotownmod.draft.RankDraft;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.stages.GameStage;
import info.zenromex.theotown.theotownmod.stages.RankStage;
import info.zenromex.theotown.theotownmod.ui.BuyOrVideoDialog;
import info.zenromex.theotown.theotownmod.ui.PlayVideoAdButton;
import info.zenromex.theotown.theotownmod.ui.SpendDiamondsButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job E10: locked content bought from the build menu with diamonds (the billing stand-in answers unpaid, no ad video
 * is ready), in a new city of easy mode.
 */
@RunWith(RobolectricTestRunner.class)
public class BuyLockedDraftJobTest {

	private static CityDriver city;

	private static CityDriver city() {
		if (city == null) {
			Host host = Host.start();
			city = new CityDriver(host).create(R.string.gamemode_easy);
		}
		return city;
	}

	private static <T> T shown(Class<T> type) {
		return CityDriver.find(Host.guiOf(city.host.top()), type);
	}

	@Before
	public void resumeClock() {
		CityDriver.resumeClock();
	}

	@After
	public void keepClock() {
		CityDriver.keepClock();
	}

	@Test
	public void buyingTheFeatureOfALockedDraftUnlocksIt() {
		city();
		FeatureDraft feature = (FeatureDraft) Drafts.ALL.get("$feature_deco00");
		city.openTab("cmdDecorationCollector");
		city.tapEntry("$decoconstruction00");
		assertNull(city.host.find("cmdSelectableSelect$decoconstruction00"));
		city.host.tap(city.host.context.translate(R.string.features_buy));
		assertNotNull(shown(BuyOrVideoDialog.class));

		// No ad video is ready: watching one gives nothing
		city.host.tap(shown(PlayVideoAdButton.class));
		assertTrue(city.host.top() instanceof GameStage);
		assertFalse(feature.isUnlocked());

		city.host.tap(shown(SpendDiamondsButton.class));
		assertTrue(feature.isUnlocked());
		assertNull(shown(BuyOrVideoDialog.class));
		// The draft itself unlocks with the next day; its panel then shows the build button
		for (int i = 0; i < 2000 && city.host.find("cmdSelectableSelect$decoconstruction00") == null; i++) {
			city.host.frames(1);
		}
		city.host.tap("cmdSelectableSelect$decoconstruction00");
		city.tapTile(8, 13);
		city.tapTile(8, 13);
		assertEquals("$decoconstruction00", city.city.getTile(8, 13).building.draft.id);
	}

	@Test
	public void getRankRaisesTheCityToTheRankADraftNeeds() {
		city();
		RankDraft rank = (RankDraft) Drafts.ALL.get("$rnk_village_small");
		city.openTab("cmdEducationCollector");
		city.tapEntry("$school01");
		city.host.tap("cmdGetRank");
		city.host.tap(city.host.context.translate(R.string.control_cancel));
		city.host.frames(5);
		assertTrue(city.host.top() instanceof GameStage);
		assertTrue(city.city.rank.ordinal < rank.ordinal);

		city.host.tap("cmdGetRank");
		city.host.tap(shown(SpendDiamondsButton.class));
		// The new rank comes with the next day
		city.host.until(RankStage.class, 300);
		assertSame(rank, city.city.rank);
		city.host.frames(5);
		// The first new rank comes with a hint
		city.host.tap(city.host.context.translate(R.string.control_gotit));
		city.host.tap(city.host.context.translate(R.string.control_ok));
		city.host.until(GameStage.class, 20);
	}
}
