/*
 * Writes a plugin file whose one draft has a type the loader does not know, starts the app and
 * waits for the plugin error stage. It checks that the error message names the file and the type,
 * is shown on screen, is written to error.log, and that the draft was not registered. It then
 * releases a tap on Cancel and plays the final frame by hand, expecting an empty stage stack.
 */
package info.zenromex.theotown.theotownmod.stages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.MotionEvent;

import info.zenromex.theotown.theotownmod.Host;
import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.draftloader.PluginHelper;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;
import info.zenromex.theotown.theotownmod.util.Files;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A plugin whose draft has an unknown type stops the start on the plugin error page (A3). */
@RunWith(RobolectricTestRunner.class)
public class PluginErrorJobTest {

	@Test
	public void aBrokenPluginShowsItsErrorAndCancelEndsTheApp() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "TheoTown/plugins/broken");
		dir.mkdirs();
		File file = new File(dir, "broken.json");
		java.nio.file.Files.write(file.toPath(), "[{\"id\": \"$broken00\", \"type\": \"spaceship\"}]".getBytes("UTF-8"));

		Host host = Host.start(null);
		host.until(PluginErrorStage.class, 100);
		String message = PluginHelper.getErrorMessage();
		assertTrue(message, message.startsWith("In " + file.getAbsolutePath()));
		assertTrue(message, message.contains("spaceship"));
		assertNotNull(host.find(message));
		// Trimming lets a trailing line break in the log file still match the in-memory message.
		assertEquals(message, Files.readTextFile(new File(Resources.getPluginDir(), "error.log")).trim());
		assertFalse(Drafts.ALL.containsKey("$broken00"));

		// Cancel empties the stack, on which the renderer ends the app after the frame: that last frame is played
		// here without the renderer's exit
		Gadget cancel = host.find(host.context.translate(R.string.control_cancel));
		// Aiming at the gadget's centre keeps the tap inside it whatever its size.
		float x = cancel.getAbsoluteX() + cancel.getWidth() / 2f, y = cancel.getAbsoluteY() + cancel.getHeight() / 2f;
		host.touch(MotionEvent.ACTION_DOWN, x, y);
		host.frames(2);
		host.touch(MotionEvent.ACTION_UP, x, y);
		// Input is updated before the stack, as in a frame, so the stack handles the release.
		host.context.touch.update();
		host.context.key.update();
		host.stack.update();
		assertTrue(host.stack.stages.isEmpty());
	}
}
