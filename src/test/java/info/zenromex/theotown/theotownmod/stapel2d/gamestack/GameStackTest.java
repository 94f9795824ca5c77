package info.zenromex.theotown.theotownmod.stapel2d.gamestack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.opengl.GLSurfaceView;
import android.view.KeyEvent;

import info.zenromex.theotown.theotownmod.MainActivity;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stages.CreateCityStage;
import info.zenromex.theotown.theotownmod.stages.CreateCityStageExt;
import info.zenromex.theotown.theotownmod.stages.LoadingStage;
import info.zenromex.theotown.theotownmod.stages.PluginErrorStage;
import info.zenromex.theotown.theotownmod.stages.RegionStage;
import info.zenromex.theotown.theotownmod.stages.StartlogoStage;
import info.zenromex.theotown.theotownmod.stages.WelcomeStage;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Master;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Skin;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import com.android.vending.billing.InAppBillingService;

/**
 * The stages MainActivity pushes run through the stack on the frame thread: each is prepared and entered only when
 * it is the top, a stage that removes itself is left and dropped before the frame ends, and the back key goes to
 * the top stage.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStackTest {

	private GameStack stack;
	private GLSurfaceView.Renderer renderer;

	@Test
	public void bootStagesRunTopDownOnTheFrameThreadAndBackGoesToTheTopStage() {
		// A cold start: MainActivity reuses the stack of an earlier instance of the process
		ReflectionHelpers.setStaticField(MainActivity.class, "master", null);
		InAppBillingService.register(RuntimeEnvironment.getApplication());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		stack = ReflectionHelpers.getField(activity, "stack");
		GLSurfaceView view = ReflectionHelpers.getField(activity, "view");
		renderer = ReflectionHelpers.getField(view, "mRenderer");
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 800, 480);

		assertClasses(RegionStage.class, WelcomeStage.class, PluginErrorStage.class, LoadingStage.class, StartlogoStage.class);
		Stage region = stack.stages.get(0);
		Stage welcome = stack.stages.get(1);
		Stage pluginError = stack.stages.get(2);
		assertSame(stack, region.stack);
		Skin skinBefore = Resources.skin;

		// The logo draws and pops itself; the loading stage below is not prepared in the same frame
		frame();
		assertClasses(RegionStage.class, WelcomeStage.class, PluginErrorStage.class, LoadingStage.class);
		assertSame(skinBefore, Resources.skin);

		// Loading prepares (a new skin) and pops itself, the plugin error stage pops itself in prepare and is never
		// entered, the welcome stage is entered and left again, the region is entered
		frame();
		assertNotSame(skinBefore, Resources.skin);
		assertEquals(Arrays.asList(region), stack.stages);
		assertNull(gui(pluginError));
		assertEquals(0, gui(welcome).countChildren());
		assertTrue(gui(region).countChildren() > 0);

		// As the region's create button does; preparing it pushes the extended page, which is entered first
		CreateCityStage createCity = new CreateCityStage(ReflectionHelpers.<Stapel2DGameContext>getField(activity, "context"));
		stack.push(createCity);
		frame();
		assertTrue(stack.peek() instanceof CreateCityStageExt);
		assertNull(gui(createCity));
		assertEquals(0, gui(region).countChildren());

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		frame();
		// The extended page went back to the stage below it; neither that one nor the region saw the key
		assertEquals(Arrays.<Stage>asList(region, createCity), stack.stages);
		frame();
		assertSame(createCity, stack.peek());
		assertNotNull(gui(createCity));
	}

	private void frame() {
		renderer.onDrawFrame(null);
		ShadowLooper.idleMainLooper();
	}

	private void assertClasses(Class<?>... classes) {
		List<Stage> stages = stack.stages;
		assertEquals(classes.length, stages.size());
		for (int i = 0; i < classes.length; i++) {
			assertSame(classes[i], stages.get(i).getClass());
		}
	}

	private static Master gui(Stage stage) {
		return ReflectionHelpers.getField(stage, "gui");
	}
}
