package info.zenromex.theotown.theotownmod.stapel2d.gamestack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import info.zenromex.theotown.theotownmod.Host;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stages.CreateCityStage;
import info.zenromex.theotown.theotownmod.stages.CreateCityStageExt;
import info.zenromex.theotown.theotownmod.stages.LoadingStage;
import info.zenromex.theotown.theotownmod.stages.PluginErrorStage;
import info.zenromex.theotown.theotownmod.stages.GameStage;
import info.zenromex.theotown.theotownmod.stages.LoadWaitingStage;
import info.zenromex.theotown.theotownmod.stages.RegionStage;
import info.zenromex.theotown.theotownmod.stages.StartlogoStage;
import info.zenromex.theotown.theotownmod.stages.WelcomeStage;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Skin;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The stages MainActivity pushes run through the stack on the frame thread: each is prepared and entered only when
 * it is the top, a stage that removes itself is left and dropped before the frame ends, and the back key goes to
 * the top stage.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStackTest {

	private GameStack stack;

	@Test
	public void bootStagesRunTopDownOnTheFrameThreadAndBackGoesToTheTopStage() {
		Host host = Host.start(null);
		stack = host.stack;
		assertClasses(RegionStage.class, WelcomeStage.class, PluginErrorStage.class, LoadingStage.class, StartlogoStage.class);
		Stage region = stack.stages.get(0);
		Stage welcome = stack.stages.get(1);
		Stage pluginError = stack.stages.get(2);
		assertSame(stack, region.stack);
		Skin skinBefore = Resources.skin;

		// The logo draws and pops itself; the loading stage below is not prepared in the same frame
		host.frames(1);
		assertClasses(RegionStage.class, WelcomeStage.class, PluginErrorStage.class, LoadingStage.class);
		assertSame(skinBefore, Resources.skin);

		// Loading prepares (a new skin) and pops itself, the plugin error stage pops itself in prepare and is never
		// entered, the welcome stage is entered and left again, the region is entered and opens its starter city
		host.frames(1);
		assertNotSame(skinBefore, Resources.skin);
		assertSame(region, stack.stages.get(0));
		assertSame(LoadWaitingStage.class, stack.peek().getClass());
		assertNull(Host.guiOf(pluginError));
		assertEquals(0, Host.guiOf(welcome).countChildren());
		host.untilLoaded(GameStage.class, 400);
		host.frames(3);
		host.toRegion();
		assertEquals(Arrays.asList(region), stack.stages);
		assertTrue(Host.guiOf(region).countChildren() > 0);

		// As the region's create button does; preparing it pushes the extended page, which is entered first
		CreateCityStage createCity = new CreateCityStage(host.context);
		stack.push(createCity);
		host.frames(1);
		assertTrue(stack.peek() instanceof CreateCityStageExt);
		assertNull(Host.guiOf(createCity));
		assertEquals(0, Host.guiOf(region).countChildren());

		// The extended page goes back to the stage below it; neither that one nor the region sees the key
		host.key("BACK");
		assertEquals(Arrays.<Stage>asList(region, createCity), stack.stages);
		Gadget gui = Host.guiOf(createCity);
		assertNotNull(gui);
		assertTrue(gui.countChildren() > 0);
	}

	private void assertClasses(Class<?>... classes) {
		List<Stage> stages = stack.stages;
		assertEquals(classes.length, stages.size());
		for (int i = 0; i < classes.length; i++) {
			assertSame(classes[i], stages.get(i).getClass());
		}
	}
}
