/*
 * Drives the game from a fresh start through a Player and its Host, checking the main menu, the
 * daily present, the features shop and both outcomes of the diamond shop. The static player and
 * host are replaced by start(), so every test calls start() or toCity() before touching them.
 * Diamond changes are measured with diamonds(), which reads the game handler's private counters by
 * reflection, and saved state is checked through the app's preferences via prefs(). Each test
 * records its baseline just before the action, so it holds whatever state the start left behind.
 */
package info.zenromex.theotown.theotownmod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.vending.billing.InAppBillingService;

import info.zenromex.theotown.theotownmod.draft.FeatureDraft;
import info.zenromex.theotown.theotownmod.map.GameMode;
import info.zenromex.theotown.theotownmod.resources.Features;
import info.zenromex.theotown.theotownmod.resources.Settings;
import info.zenromex.theotown.theotownmod.stages.FeaturesStage;
import info.zenromex.theotown.theotownmod.stages.RegionStage;
import info.zenromex.theotown.theotownmod.stages.SettingsStage;
import info.zenromex.theotown.theotownmod.stapel2d.gui.ListBox;
import info.zenromex.theotown.theotownmod.ui.DailyPresentDialog;
import info.zenromex.theotown.theotownmod.ui.DateIndicator;
import info.zenromex.theotown.theotownmod.ui.DiamondShopDialog;
import info.zenromex.theotown.theotownmod.ui.Dialog;
import info.zenromex.theotown.theotownmod.ui.Selector;
import info.zenromex.theotown.theotownmod.ui.selectable.SelectableFeature;
import info.zenromex.theotown.theotownmod.util.DraftLocalizer;
import info.zenromex.theotown.theotownmod.util.Localizer;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * The main menu (I1), the diamond gifts (I6), the features shop (I3) and real-money purchases through the diamond
 * shop (I4), from the program's start.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuShopJobsTest {

	/**
	 * Set only by start(); a test that used these before calling it would get the previous test's
	 * player or null.
	 */
	private static Player p;
	private static Host host;

	private static void start() {
		p = Player.start();
		host = p.host;
	}

	/**
	 * Opens the city with id "1" in easy mode, so tests that need in-game buttons such as
	 * cmdPresent or cmdDiamondShop start here.
	 */
	private static void toCity() {
		start();
		p.inCity("1", GameMode.EASY);
	}

	/** The diamonds earned less those spent, as the game counts them (its balance itself is fixed). */
	private static int diamonds() {
		GameHandler handler = GameHandler.getInstance();
		// Synced and not-synced counts are both included, e.g. earned 10 + unsynced 5 less spent 3
		// + unsynced 0 gives 12; the fields are read by name, so renaming one fails only at run
		// time.
		int earned = ReflectionHelpers.<Integer>getField(handler, "earnedDiamonds") + ReflectionHelpers.<Integer>getField(handler, "notSyncedEarnedDiamonds");
		return earned - ReflectionHelpers.<Integer>getField(handler, "spendDiamonds") - ReflectionHelpers.<Integer>getField(handler, "notSyncedSpendDiamonds");
	}

	private static SharedPreferences prefs(String name) {
		// The name is prefixed with the package, so "game" opens the file
		// info.zenromex.theotown.theotownmod.game.
		return host.activity.getSharedPreferences("info.zenromex.theotown.theotownmod." + name, Context.MODE_PRIVATE);
	}

	@Test
	public void menuOpensOnRegionAndInGameAndItsRowsRunAndClose() {
		start();
		p.toRegion();
		p.menu();
		Dialog menu = p.find(Dialog.class);
		assertEquals(p.text(R.string.menu_title), menu.lblTitle.getText());
		// Without a game only the entries that need none are offered.
		assertEquals(Arrays.asList("Features", "Achievements | Leaderboards", "Facebook | Twitter", "Credits | Settings"),
				Player.rows(p.topList()));
		// Opening a row both pushes the settings stage and hides the menu dialog, checked by the
		// two asserts below.
		p.tapRow(p.text(R.string.settings_title));
		assertTrue(host.top() instanceof SettingsStage);
		assertFalse(menu.isVisible());
		host.tap(p.text(R.string.control_back));
		// Back must return to the region within 10 frames, or until() fails the test.
		host.until(RegionStage.class, 10);

		// The in-game half starts a new player, so the region run above leaves no menu or stage
		// behind.
		toCity();
		host.key("MENU");
		assertEquals(Arrays.asList("Save | Features", "Screenshot | Map screenshot", "Achievements | Leaderboards",
				"Facebook | Twitter", "Credits | Settings", "Hide UI"), Player.rows(p.topList()));
		p.tapRow(p.text(R.string.menu_hideui));
		assertTrue(Settings.hideUI);
		assertNull(p.find(Dialog.class));
		// With the UI hidden, the build and budget buttons are gone from the stage, not just drawn
		// invisibly.
		assertNull(host.find("cmdBuild"));
		assertNull(host.find("cmdBudget"));
		assertNull(p.find(DateIndicator.class));
		// Only the button that shows the UI again is left at the top left.
		host.tap(15, 15);
		assertFalse(Settings.hideUI);
		assertNotNull(host.find("cmdBuild"));
		assertNotNull(host.find("cmdBudget"));
	}

	@Test
	public void dailyPresentCreditsDiamondsOnce() {
		toCity();
		GameHandler handler = GameHandler.getInstance();
		int before = diamonds();
		// Taken before the tap so the expected count is relative, whatever earlier runs stored.
		int presents = handler.rewardCount;

		// Read before claiming, so the later check is unsynced + 5 rather than an absolute value.
		int unsynced = prefs("game").getInt("not synced earned diamonds", 0);
		host.tap("cmdPresent");
		DailyPresentDialog present = p.find(DailyPresentDialog.class);
		host.tap(p.text(R.string.dialog_present_cmdok));

		// The first day of the seven-day cycle gives 5 diamonds.
		assertEquals(before + 5, diamonds());
		assertFalse(present.isVisible());
		// The present button disappears once claimed, which is what keeps a second claim from
		// being possible in the same day.
		assertNull(host.find("cmdPresent"));
		assertEquals(presents + 1, prefs("game").getInt("reward count", 0));
		assertTrue(prefs("game").getLong("last reward", 0) > 0);
		// Sign-in never connects, so the diamonds wait to be synced.
		assertEquals(unsynced + 5, prefs("game").getInt("not synced earned diamonds", 0));
		assertTrue(ShadowLog.getLogsForTag("Tracker").toString().contains("Daily Present"));
	}

	@Test
	public void featuresShopUnlocksForDiamonds() {
		start();
		p.toRegion();
		p.menu(p.text(R.string.features_title));
		// The returned stage is kept to prove at the end that this very stage was left.
		FeaturesStage stage = host.until(FeaturesStage.class, 10);
		// Each feature offered says what it gives; the money pack, which only a city can take, is not offered
		ListBox list = p.find(Selector.class).listBox;
		String moneyPack = new DraftLocalizer(host.context).getTitle(Features.getInstance().FEATURE_GET_MONEY.get());
		for (int i = 0; i < list.countItems(); i++) {
			Selector.SelectableItem item = (Selector.SelectableItem) ((Selector.SelectableItemWrapper) list.getItem(i)).getInnerItem();
			if (item.selectable instanceof SelectableFeature) {
				String description = ((SelectableFeature) item.selectable).getText();
				// The description is passed as the failure message, so a broken entry is named in
				// the report.
				assertFalse(description, description.startsWith("<"));
				assertFalse(moneyPack.equals(item.selectable.getTitle()));
			}
		}
		FeatureDraft deco = Features.getInstance().FEATURE_DECO.get();
		int before = diamonds();
		assertFalse(deco.isUnlocked());

		String title = new DraftLocalizer(host.context).getTitle(deco);
		p.tapEntry(title);
		host.tap("cmdSelectableSelect");
		// The price is taken exactly once, e.g. a balance of 100 and a price of 30 must read 70.
		assertEquals(before - deco.priceDiamonds, diamonds());
		assertTrue(deco.isUnlocked());
		assertTrue(prefs("game").getStringSet("feature events", null).contains(deco.event));
		// Choosing an owned feature again shows the already-bought notice instead of charging.
		p.tapEntry(title);
		assertNotNull(host.find(p.text(R.string.features_alreadybought)));

		host.tap(p.text(R.string.control_back));
		assertTrue(host.top() instanceof RegionStage);
		// Identity compare: a region stage on top is not enough, the features stage must be gone.
		assertTrue(stage != host.top());
	}

	@Test
	public void diamondShopPurchaseIsRefusedByTheBillingServiceAndUnlocksNothing() {
		toCity();
		FeatureDraft pack = Features.getInstance().FEATURE_DIAMONDS00.get();
		int before = diamonds();
		// Captured before the tap; the identity check below fails if any new purchase screen was
		// requested.
		ShadowActivity.IntentSenderRequest lastRequest = shadowOf(host.activity).getLastIntentSenderRequest();

		host.tap("cmdDiamondShop");
		DiamondShopDialog shop = p.find(DiamondShopDialog.class);
		// The shop lists eight rows.
		assertEquals(8, p.topList().countItems());
		p.tapRow(Localizer.localizeDiamonds(pack.diamonds));

		// The service answers "cancelled": no purchase screen, the shop stays open and nothing is owned.
		assertTrue(lastRequest == shadowOf(host.activity).getLastIntentSenderRequest());
		assertTrue(shop.isVisible());
		assertNull(pack.token);
		assertFalse(pack.isPurchased());
		assertFalse(Features.getInstance().FEATURE_PREMIUM.get().isUnlocked());
		assertEquals(before, diamonds());
		// Purchases are counted per pack under the key id + "_count", which stays 0 when nothing
		// was bought.
		assertEquals(0, prefs("features").getInt(pack.id + "_count", 0));
		host.tap(p.text(R.string.control_cancel));
		assertFalse(shop.isVisible());
	}

	@Test
	public void paidPurchaseIsCreditedOnlyWithTheTransactionsOwnPayload() throws JSONException {
		toCity();
		FeatureDraft pack = Features.getInstance().FEATURE_DIAMONDS01.get();
		int before = diamonds();
		// The paid flag is static and shared by all tests, so finally resets it even when an
		// assertion fails.
		InAppBillingService.setPaid(true);
		try {
			host.tap("cmdDiamondShop");
			DiamondShopDialog shop = p.find(DiamondShopDialog.class);
			p.tapRow(Localizer.localizeDiamonds(pack.diamonds));
			ShadowActivity.IntentSenderRequest request = shadowOf(host.activity).getLastIntentSenderRequest();
			// 1001 is the request code the game used, and both results below are delivered with
			// it.
			assertEquals(1001, request.requestCode);
			assertFalse(shop.isVisible());
			// The store's purchase screen answers with the purchase data.
			Intent result = shadowOf(host.activity).getNextStartedActivity();

			// The forged result is a copy of the genuine one with only developerPayload replaced.
			JSONObject data = new JSONObject(result.getStringExtra("INAPP_PURCHASE_DATA"));
			data.put("developerPayload", "someone else's");
			Intent forged = new Intent(result).putExtra("INAPP_PURCHASE_DATA", data.toString());
			// The forged result goes first, so unchanged counters show it alone was refused before
			// the genuine one credits anything.
			host.activity.onActivityResult(1001, Activity.RESULT_OK, forged);
			// Two frames let the game handle the result before the counters are read.
			host.frames(2);
			assertEquals(before, diamonds());
			assertNull(pack.token);

			host.activity.onActivityResult(1001, Activity.RESULT_OK, result);
			host.frames(2);
			assertEquals(before + pack.diamonds, diamonds());
			// The pack is consumed, so it can be bought again.
			assertNull(pack.token);
			// One credit counted, which also shows the forged result was not counted.
			assertEquals(1, prefs("features").getInt(pack.id + "_count", 0));
		} finally {
			InAppBillingService.setPaid(false);
		}
	}
}
