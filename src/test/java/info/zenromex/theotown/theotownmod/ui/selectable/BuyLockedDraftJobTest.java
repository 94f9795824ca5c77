package info.zenromex.theotown.theotownmod.ui.selectable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import info.zenromex.theotown.theotownmod.Player;
import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.draft.FeatureDraft;
import info.zenromex.theotown.theotownmod.draft.RankDraft;
import info.zenromex.theotown.theotownmod.map.GameMode;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.stages.GameStage;
import info.zenromex.theotown.theotownmod.stages.RankStage;
import info.zenromex.theotown.theotownmod.ui.BuyOrVideoDialog;
import info.zenromex.theotown.theotownmod.ui.PlayVideoAdButton;
import info.zenromex.theotown.theotownmod.ui.SpendDiamondsButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job E10: locked content bought from the build menu with diamonds (the billing stand-in answers unpaid, no ad video
 * is ready), in a new city of easy mode.
 */
@RunWith(RobolectricTestRunner.class)
public class BuyLockedDraftJobTest {

	private static Player city() {
		Player p = Player.start();
		p.inCity("1234", GameMode.EASY);
		return p;
	}

	@Test
	public void buyingTheFeatureOfALockedDraftUnlocksIt() {
		Player p = city();
		FeatureDraft feature = (FeatureDraft) Drafts.ALL.get("$feature_deco00");
		p.openTab("DecorationCollector");
		p.tapEntry("$decoconstruction00");
		assertNull(p.host.find("cmdSelectableSelect$decoconstruction00"));
		p.host.tap(p.text(R.string.features_buy));
		assertNotNull(p.find(BuyOrVideoDialog.class));

		// No ad video is ready: watching one gives nothing
		p.host.tap(p.find(PlayVideoAdButton.class));
		assertTrue(p.host.top() instanceof GameStage);
		assertFalse(feature.isUnlocked());

		p.host.tap(p.find(SpendDiamondsButton.class));
		assertTrue(feature.isUnlocked());
		assertNull(p.find(BuyOrVideoDialog.class));
		// The draft itself unlocks with the next day; its panel then shows the build button
		for (int i = 0; i < 2000 && p.host.find("cmdSelectableSelect$decoconstruction00") == null; i++) {
			p.host.frames(1);
		}
		assertEquals("$decoconstruction00", p.place("DecorationCollector", "$decoconstruction00", 8, 13).draft.id);
	}

	@Test
	public void getRankRaisesTheCityToTheRankADraftNeeds() {
		Player p = city();
		RankDraft rank = (RankDraft) Drafts.ALL.get("$rnk_village_small");
		p.openTab("EducationCollector");
		p.tapEntry("$school01");
		p.host.tap("cmdGetRank");
		p.host.tap(p.text(R.string.control_cancel));
		p.host.frames(5);
		assertTrue(p.host.top() instanceof GameStage);
		assertTrue(p.city().rank.ordinal < rank.ordinal);

		p.host.tap("cmdGetRank");
		p.host.tap(p.find(SpendDiamondsButton.class));
		// The new rank comes with the next day
		p.host.until(RankStage.class, 300);
		assertSame(rank, p.city().rank);
		p.host.frames(5);
		// The first new rank comes with a hint
		assertNotNull(p.host.find(p.text(R.string.control_gotit)));
		p.acknowledgeRank();
	}
}
