/*
 * Checks the game's Play Games and analytics behaviour by reading Robolectric's captured log, with
 * each entry turned into a "tag: message" line and matched by substrings. Both tests share one
 * started game through region(), which returns to the region screen each time. The lines logged
 * while the game starts are saved by whichever test calls region() first, so either test can check
 * them afterwards. The analytics test founds a city and then loads it, which produces its create,
 * save and load lines.
 */
package info.zenromex.theotown.theotownmod;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import info.zenromex.theotown.theotownmod.map.GameMode;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * I9: Play Games with the sign-in stand-in, which never connects. I10: the analytics hits the game logs (an exception's
 * hit: CityFilesJobTest).
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesJobTest {

	/**
	 * Static, so every test in this class uses the same game from Player.start.
	 */
	private static Player p;
	/** The log of the start, which only the first test sees. */
	private static final List<String> startLog = new ArrayList<String>();

	/** The game at the region screen. */
	static Player region() {
		if (p == null) {
			p = Player.start();
			// Only the first call copies the start's lines; later calls just return to the region
			// screen.
			startLog.addAll(log());
		}
		p.toRegion();
		return p;
	}

	/**
	 * True when one single line holds all parts; parts spread over different lines do not count,
	 * and an empty log gives false.
	 */
	private static boolean logged(List<String> log, String... parts) {
		for (String line : log) {
			boolean all = true;
			for (String part : parts) {
				all &= line.contains(part);
			}
			if (all) {
				return true;
			}
		}
		return false;
	}

	private static List<String> log() {
		List<String> log = new ArrayList<String>();
		// Each entry becomes "tag: message", the form that the patterns below match against.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			log.add(item.tag + ": " + item.msg);
		}
		return log;
	}

	@Test
	public void playGamesNeverConnectsAndItsMenusOpenNothing() {
		Host host = region().host;
		GameHandler handler = GameHandler.getInstance();
		assertTrue(logged(startLog, "GoogleApiClient: Connection failed"));
		assertNotNull(handler.client);
		assertFalse(handler.client.isConnected());

		// Activities started so far are dropped, so the next check sees only what the two menu
		// entries start.
		p.forgetStartedActivities();
		p.menu(p.text(R.string.menu_achievements));
		p.menu(p.text(R.string.menu_leaderboards));
		assertNull(p.host.nextStartedActivity());
		// The menu's title is gone, so neither entry left the menu open.
		assertNull(host.find(p.text(R.string.menu_title)));
		assertTrue(logged(log(), "GoogleApiClient: Connection failed"));

		// A failure without a way to resolve it leaves the services switched on, to be tried again
		assertTrue(GameHandler.useServices);
		assertNotNull(handler.client);
	}

	@Test
	public void analyticsLogsTheStartAndTheCityFiles() {
		region();
		assertTrue(logged(startLog, "Tracker: hit", "&ec=Max texture size", "&ea=Size: 4096"));
		assertTrue(logged(startLog, "Tracker: hit", "&cd=WelcomeStage", "&t=screenview"));
		assertTrue(logged(startLog, "FirebaseAnalytics: user property maxTextureSize=4096"));
		assertTrue(logged(startLog, "FirebaseAnalytics: user property showAds="));

		// load goes back to the region screen first, leaving the new city by its region button,
		// which saves it; that is why both save lines appear before the load lines.
		p.found("counted", "Counted town", GameMode.EASY);
		p.load("Counted town");
		List<String> log = log();
		assertTrue(logged(log, "FirebaseAnalytics: event new_city", "name=Counted town", "seed=counted", "mode=EASY"));
		// Size 32 follows from the small size that found chooses.
		assertTrue(logged(log, "Tracker: hit", "&ec=City", "&ea=Create", "&el=Size: 32, Mode: EASY"));
		assertTrue(logged(log, "FirebaseAnalytics: event save_city", "name=Counted town"));
		assertTrue(logged(log, "Tracker: hit", "&ec=City", "&ea=Save"));
		assertTrue(logged(log, "FirebaseAnalytics: event load_city", "name=Counted town"));
		assertTrue(logged(log, "Tracker: hit", "&ec=City", "&ea=Load"));
		assertTrue(logged(log, "Tracker: hit", "&cd=GameStage", "&t=screenview"));
	}
}
