package info.zenromex.theotown.theotownmod.stages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.MediaPlayer;

import info.zenromex.theotown.theotownmod.GroupISteps;
import info.zenromex.theotown.theotownmod.Host;
import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.resources.MusicBox;
import info.zenromex.theotown.theotownmod.resources.SoundType;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * I13: the credits with their links, the social links of the menu, music and sound volumes.
 */
@RunWith(RobolectricTestRunner.class)
public class CreditsJobTest {

	private static Host host;

	static Host host() {
		if (host == null) {
			host = Host.start();
			host.frames(3);
			GroupISteps.closeDialog(host);
		}
		return host;
	}

	private static void expectBrowser(String url) {
		Intent intent = GroupISteps.nextStartedActivity(host);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(url, intent.getDataString());
	}

	private static MediaPlayer player() {
		return ReflectionHelpers.getField(MusicBox.getInstance(), "player");
	}

	@Test
	public void creditsScrollAndTheirLinksOpenTheBrowser() {
		// The menu of the region screen or of the city
		Class<?> from = host().top().getClass();
		GroupISteps.forgetStartedActivities(host);
		if (host.top() instanceof GameStage) {
			host.tap("cmdMenu");
		} else {
			host.tap(13, 707);
		}
		GroupISteps.tapEntry(host, "Facebook");
		expectBrowser("https://www.facebook.com/theotowngame/");
		GroupISteps.tapEntry(host, "Twitter");
		expectBrowser("https://twitter.com/TheoTownGame");
		GroupISteps.tapEntry(host, host.context.translate(R.string.about_title));
		host.until(CreditsStage.class, 10);

		Gadget studio = host.find("Studio Example");
		int y = studio.getAbsoluteY();
		host.frames(30);
		assertTrue(studio.getAbsoluteY() < y);

		host.tap(studio);
		expectBrowser("http://www.studio.example/");
		host.tap(host.find("Artist Three"));
		assertNull(GroupISteps.nextStartedActivity(host));
		host.tap(host.context.translate(R.string.about_homepage));
		expectBrowser("http://www.game.example/");
		host.tap(host.context.translate(R.string.about_cmdback));
		assertEquals(from, host.top().getClass());
	}

	@Test
	public void musicAndSoundsFollowTheSettings() {
		host();
		if (!(host.top() instanceof GameStage)) {
			GroupISteps.newCity(host, "Music town", "music");
		}
		host.frames(3);

		// A game track plays, and when it ends the next one starts
		MediaPlayer first = player();
		assertEquals(ShadowMediaPlayer.State.STARTED, Shadows.shadowOf(first).getState());
		int track = Shadows.shadowOf(first).getSourceResId();
		assertTrue(track >= 0x7f070036 && track <= 0x7f070045);
		GroupISteps.play(host, 60, 100);
		assertNotSame(first, player());
		assertEquals(ShadowMediaPlayer.State.STARTED, Shadows.shadowOf(player()).getState());

		// Buttons click at the volume of the UI sounds (the host's sound pool loads its sounds on
		// threads of its own, so the volume is read from the game rather than from a playback)
		host.tap("cmdMenu");
		assertEquals(1f, SoundType.UI.getVolume(), 0f);

		GroupISteps.tapEntry(host, host.context.translate(R.string.settings_title));
		host.until(SettingsStage.class, 10);
		GroupISteps.tapEntry(host, host.context.translate(R.string.settings_category_audio));
		GroupISteps.tapEntry(host, host.context.translate(R.string.settings_music));
		assertNull(player());
		GroupISteps.tapEntry(host, host.context.translate(R.string.settings_sound_ui));
		host.tap(host.context.translate(R.string.control_back));
		host.until(GameStage.class, 10);
		assertEquals(0f, SoundType.UI.getVolume(), 0f);

		// Both back on for the other tests
		host.tap("cmdMenu");
		GroupISteps.tapEntry(host, host.context.translate(R.string.settings_title));
		GroupISteps.tapEntry(host, host.context.translate(R.string.settings_category_audio));
		GroupISteps.tapEntry(host, host.context.translate(R.string.settings_music));
		GroupISteps.tapEntry(host, host.context.translate(R.string.settings_sound_ui));
		assertNotNull(player());
		host.tap(host.context.translate(R.string.control_back));
	}
}
