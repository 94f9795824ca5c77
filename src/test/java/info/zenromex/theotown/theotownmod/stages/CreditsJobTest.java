package info.zenromex.theotown.theotownmod.stages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.MediaPlayer;

import info.zenromex.theotown.theotownmod.Host;
import info.zenromex.theotown.theotownmod.Player;
import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.map.GameMode;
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

	private static Player p;
	private static Host host;

	static Host host() {
		p = Player.start();
		host = p.host;
		return host;
	}

	private static void expectBrowser(String url) {
		Intent intent = p.host.nextStartedActivity();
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
		p.forgetStartedActivities();
		p.menu("Facebook");
		expectBrowser("https://www.facebook.com/theotowngame/");
		p.tapRow("Twitter");
		expectBrowser("https://twitter.com/TheoTownGame");
		p.tapRow(p.text(R.string.about_title));
		host.until(CreditsStage.class, 10);

		Gadget studio = host.find("Studio Example");
		int y = studio.getAbsoluteY();
		host.frames(30);
		assertTrue(studio.getAbsoluteY() < y);

		host.tap(studio);
		expectBrowser("http://www.studio.example/");
		host.tap(host.find("Artist Three"));
		assertNull(p.host.nextStartedActivity());
		host.tap(p.text(R.string.about_homepage));
		expectBrowser("http://www.game.example/");
		host.tap(p.text(R.string.about_cmdback));
		assertEquals(from, host.top().getClass());
	}

	@Test
	public void musicAndSoundsFollowTheSettings() {
		host();
		if (!(host.top() instanceof GameStage)) {
			p.found("music", null, GameMode.EASY);
		}

		// A game track plays, and when it ends the next one starts
		MediaPlayer first = player();
		assertEquals(ShadowMediaPlayer.State.STARTED, Shadows.shadowOf(first).getState());
		int track = Shadows.shadowOf(first).getSourceResId();
		assertTrue(track >= 0x7f070036 && track <= 0x7f070045);
		p.play(60, 100);
		assertNotSame(first, player());
		assertEquals(ShadowMediaPlayer.State.STARTED, Shadows.shadowOf(player()).getState());

		// Buttons click at the volume of the UI sounds (the host's sound pool loads its sounds on
		// threads of its own, so the volume is read from the game rather than from a playback)
		p.menu();
		assertEquals(1f, SoundType.UI.getVolume(), 0f);

		p.tapRow(p.text(R.string.settings_title));
		host.until(SettingsStage.class, 10);
		p.tapRow(p.text(R.string.settings_category_audio));
		p.tapRow(p.text(R.string.settings_music));
		assertNull(player());
		p.tapRow(p.text(R.string.settings_sound_ui));
		host.tap(p.text(R.string.control_back));
		host.until(GameStage.class, 10);
		assertEquals(0f, SoundType.UI.getVolume(), 0f);

		// Both back on for the other tests
		p.menu(p.text(R.string.settings_title));
		p.tapRow(p.text(R.string.settings_category_audio));
		p.tapRow(p.text(R.string.settings_music));
		p.tapRow(p.text(R.string.settings_sound_ui));
		assertNotNull(player());
		host.tap(p.text(R.string.control_back));
	}
}
