/*
 * Drives the program from its start into an easy-mode city and checks the in-game menu's two
 * screenshot entries. Each test first calls city(), which sets the shared static p and host that
 * menu() and the checks use. Every check reads the written file from
 * ScreenshotProcessorBuilder.lastSavedFile and then looks at the dialog that follows, covering its
 * show button and the viewer intent, the saving of the city before a map screenshot, and the error
 * text when the picture directory cannot be written.
 */
package info.zenromex.theotown.theotownmod.stages.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import info.zenromex.theotown.theotownmod.Host;
import info.zenromex.theotown.theotownmod.Player;
import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.map.GameMode;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stages.GameStage;
import info.zenromex.theotown.theotownmod.stages.WaitingStage;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * I12: the menu's screenshot and map screenshot write an image file and offer to show it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenshotJobTest {

	/**
	 * Shared by the helpers and the tests, and reassigned by city() at the start of each test.
	 */
	private static Player p;
	private static Host host;

	static GameStage city() {
		p = Player.start();
		host = p.host;
		p.inCity("photo", GameMode.EASY);
		return p.stage();
	}

	private static void menu(int entry) {
		p.menu(p.text(entry));
		// Lets three frames pass so the chosen entry's work and its dialog are done before the
		// test checks them.
		host.frames(3);
	}

	@Test
	public void screenshotIsWrittenAndShown() {
		city();
		menu(R.string.menu_screenshot);

		File file = ScreenshotProcessorBuilder.lastSavedFile;
		assertTrue(file.getName().startsWith("screenshot_"));
		assertEquals(Resources.getScreenshotDir(), file.getParentFile());
		assertTrue(file.length() > 0);
		assertNotNull(host.find(p.text(R.string.dialog_screenshot_text)));

		// Clears the activities started so far, so nextStartedActivity returns the one the show
		// button starts.
		p.forgetStartedActivities();
		host.tap(p.text(R.string.dialog_screenshot_show));
		Intent view = p.host.nextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("image/*", view.getType());
		assertEquals("content://info.zenromex.theotown.theotownmod.provider/pictures/TheoTown/" + file.getName(),
				view.getData().toString());
		assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		assertNull(host.find(p.text(R.string.dialog_screenshot_show)));
	}

	@Test
	public void mapScreenshotSavesTheCityFirst() {
		GameStage game = city();
		File cityFile = game.cityKeeper.file;
		// With the city file deleted first, the later exists check shows that the map screenshot
		// saved the city.
		cityFile.delete();
		menu(R.string.menu_mapscreenshot);

		// The map screenshot passes through a waiting stage before the game stage is loaded again.
		assertTrue(host.top() instanceof WaitingStage);
		host.untilLoaded(GameStage.class, 50);
		host.frames(5);
		assertTrue(cityFile.exists());
		File file = ScreenshotProcessorBuilder.lastSavedFile;
		assertTrue(file.getName().startsWith("map_"));
		assertTrue(file.length() > 0);
		assertNotNull(host.find(p.text(R.string.dialog_screenshot_text)));
		host.tap(p.text(R.string.dialog_screenshot_cmdok));
	}

	@Test
	public void anUnwritablePictureDirectoryShowsTheError() throws Exception {
		city();
		File dir = Resources.getScreenshotDir();
		File moved = new File(dir.getParentFile(), "moved");
		// Moving the directory aside, rather than deleting it, lets the finally block put it back.
		assertTrue(dir.renameTo(moved));
		// A plain file where the directory should be
		assertTrue(dir.createNewFile());
		try {
			menu(R.string.menu_screenshot);

			assertNull(ScreenshotProcessorBuilder.lastSavedFile);
			assertNotNull(host.find(p.text(R.string.dialog_screenshot_error)));
			assertNull(host.find(p.text(R.string.dialog_screenshot_show)));
			host.tap(p.text(R.string.dialog_screenshot_cmdok));
		} finally {
			// Removes the plain file and moves the directory back, even when an assertion fails,
			// so later tests find it as before.
			dir.delete();
			moved.renameTo(dir);
		}
	}
}
