package info.zenromex.theotown.theotownmod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.stages.GameStage;
import info.zenromex.theotown.theotownmod.stages.RegionStage;
import info.zenromex.theotown.theotownmod.tutorial.Tutorial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: MainActivity's stages run from the start logo through loading to the region screen, which opens the
 * default region's starter city with its tutorial on the first start.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void theFirstStartOpensTheStarterCityOverTheRegionScreen() {
		Host host = Host.start(null);
		GameStage game = host.untilLoaded(GameStage.class, 400);
		host.frames(3);

		assertEquals(2, host.stack.stages.size());
		assertTrue(host.stack.stages.get(0) instanceof RegionStage);
		assertFalse(Drafts.ALL.isEmpty());
		assertEquals("First steps", game.city.name);
		assertTrue(Tutorial.getInstance().active);

		host.toRegion();
		assertNotNull(host.find(host.context.translate(R.string.createcity_title)));
	}
}
