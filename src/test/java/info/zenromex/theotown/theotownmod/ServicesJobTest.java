package info.zenromex.theotown.theotownmod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import info.zenromex.theotown.theotownmod.stages.GameStage;
import info.zenromex.theotown.theotownmod.stages.LoadCityStage;
import info.zenromex.theotown.theotownmod.stages.RegionStage;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * I9: Play Games with the sign-in stand-in, which never connects. I10: the analytics hits the game logs.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesJobTest {

	private static Host host;
	/** The log of the start, which only the first test sees. */
	private static final List<String> startLog = new ArrayList<String>();

	static Host host() {
		if (host == null) {
			host = Host.start();
			host.frames(3);
			for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
				startLog.add(item.tag + ": " + item.msg);
			}
		}
		return host;
	}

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
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			log.add(item.tag + ": " + item.msg);
		}
		return log;
	}

	private static void toRegion() {
		if (host().top() instanceof GameStage) {
			GroupISteps.leaveCity(host);
		}
		host.until(RegionStage.class, 10);
		GroupISteps.closeDialog(host);
	}

	@Test
	public void playGamesNeverConnectsAndItsMenusOpenNothing() {
		toRegion();
		GameHandler handler = GameHandler.getInstance();
		assertTrue(logged(startLog, "GoogleApiClient: Connection failed"));
		assertNotNull(handler.client);
		assertFalse(handler.client.isConnected());

		GroupISteps.forgetStartedActivities(host);
		host.tap(13, 707);
		GroupISteps.tapEntry(host, host.context.translate(R.string.menu_achievements));
		host.tap(13, 707);
		GroupISteps.tapEntry(host, host.context.translate(R.string.menu_leaderboards));
		assertNull(GroupISteps.nextStartedActivity(host));
		assertNull(host.find(host.context.translate(R.string.menu_title)));
		assertTrue(logged(log(), "GoogleApiClient: Connection failed"));

		// A failure without a way to resolve it leaves the services switched on, to be tried again
		assertTrue(GameHandler.useServices);
		assertNotNull(handler.client);
	}

	@Test
	public void analyticsLogsTheStartAndTheCityFiles() {
		toRegion();
		assertTrue(logged(startLog, "Tracker: hit", "&ec=Max texture size", "&ea=Size: 4096"));
		assertTrue(logged(startLog, "Tracker: hit", "&cd=WelcomeStage", "&t=screenview"));
		assertTrue(logged(startLog, "FirebaseAnalytics: user property maxTextureSize=4096"));
		assertTrue(logged(startLog, "FirebaseAnalytics: user property showAds="));

		GroupISteps.newCity(host, "Counted town", "counted");
		GroupISteps.leaveCity(host);
		GroupISteps.loadCity(host, "Counted town");
		List<String> log = log();
		assertTrue(logged(log, "FirebaseAnalytics: event new_city", "name=Counted town", "seed=counted", "mode=EASY"));
		assertTrue(logged(log, "Tracker: hit", "&ec=City", "&ea=Create", "&el=Size: 64, Mode: EASY"));
		assertTrue(logged(log, "FirebaseAnalytics: event save_city", "name=Counted town"));
		assertTrue(logged(log, "Tracker: hit", "&ec=City", "&ea=Save"));
		assertTrue(logged(log, "FirebaseAnalytics: event load_city", "name=Counted town"));
		assertTrue(logged(log, "Tracker: hit", "&ec=City", "&ea=Load"));
		assertTrue(logged(log, "Tracker: hit", "&cd=GameStage", "&t=screenview"));
	}

	@Test
	public void aDamagedCityFileIsLoggedAsAnException() throws Exception {
		toRegion();
		GameStage game = GroupISteps.newCity(host, "Broken town", "broken");
		File file = game.cityKeeper.file;
		GroupISteps.leaveCity(host);
		// The header (a 2-byte length and the JSON it counts) stays readable for the list, the body is cut
		RandomAccessFile data = new RandomAccessFile(file, "rw");
		data.setLength(2 + data.readUnsignedShort() + 8);
		data.close();

		host.tap(host.context.translate(R.string.loadcity_title));
		host.until(LoadCityStage.class, 10);
		GroupISteps.tapEntry(host, "Broken town");
		if (host.top() instanceof LoadCityStage) {
			host.tap(host.context.translate(R.string.loadcity_load));
		}
		GroupISteps.finishWaiting(host, LoadCityStage.class);
		// The load runs on a worker thread; its error dialog comes once the worker has failed
		String errorTitle = host.context.translate(R.string.loadcity_errordialog_title);
		for (int i = 0; i < 600 && host.find(errorTitle) == null; i++) {
			Thread.sleep(50);
			GroupISteps.finishWaiting(host, LoadCityStage.class);
		}

		assertTrue(logged(log(), "Tracker: hit", "&ec=Exception"));
		assertNotNull(host.find(host.context.translate(R.string.loadcity_errordialog_title)));
		assertEquals(LoadCityStage.class, host.top().getClass());
		host.tap(host.context.translate(R.string.loadcity_errordialog_cmdcancel));
		host.tap(host.context.translate(R.string.control_back));
	}
}
