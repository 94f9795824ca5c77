package info.zenromex.theotown.theotownmod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.stages.RegionStage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: MainActivity's stages run from the start logo through loading to the region screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startEndsOnTheRegionScreenWithItsButtons() {
		Host host = Host.start();
		host.until(RegionStage.class, 100);

		assertEquals(1, host.stack.stages.size());
		assertFalse(Drafts.ALL.isEmpty());
		assertNotNull(host.find(host.context.translate(R.string.createcity_title)));
	}
}
