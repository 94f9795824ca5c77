/*
 * Sends gameplay, purchase, rank and exception hits to Google Analytics through one Tracker, and
 * sets a Firebase user property, all through a single lazily created instance. init must run
 * before callers use the static instance field, because that field stays null until then. Later
 * init calls return the first instance and ignore their context. Every Google Analytics method
 * returns without sending when the tracker is null.
 */
package info.zenromex.theotown.theotownmod;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.google.firebase.analytics.FirebaseAnalytics;

import info.zenromex.theotown.theotownmod.draft.FeatureDraft;
import info.zenromex.theotown.theotownmod.draft.RankDraft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.components.Budget;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.map.components.People;
import info.zenromex.theotown.theotownmod.resources.Features;
import info.zenromex.theotown.theotownmod.resources.Settings;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class Analytics {

	public static Analytics instance;

	public Tracker tracker;
	public FirebaseAnalytics fb;

	private Analytics(Context context) {
		fb = FirebaseAnalytics.getInstance(context);
		if (tracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
	        tracker = analytics.newTracker();
		}
	}

	public static Analytics init(Context context) {
		if (instance == null) {
			instance = new Analytics(context);
		}
		return instance;
	}

	/**
	 * Builds a Bundle describing the city, and a null city gives an empty bundle. Money, income
	 * and resident entries are added only when their components exist, so readers of the bundle
	 * must tolerate missing keys.
	 */
	public static Bundle packCityBundle(City city) {
		Bundle bundle = new Bundle();
		if (city != null) {
			Budget budget = (Budget) city.components[CityComponent.TYPE_BUDGET];
			People people = (People) city.components[9];
			bundle.putString("name", city.name);
			bundle.putInt("size", city.width);
			bundle.putString("seed", city.seed);
			bundle.putString("mode", city.mode.name());
			if (budget != null) {
				bundle.putLong("money", budget.getEstate());
				bundle.putLong("income", budget.getMonthlyIncome());
			}
			if (people != null)
				bundle.putInt("residents", people.getPeople());
		}
		return bundle;
	}

	public final void logEvent(String category, String action, String label) {
		if (tracker == null)
			return;
		tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
	}

	/**
	 * Reports the exception as an event whose action is the exception's toString and whose label
	 * is its full printed stack trace.
	 */
	public final void logException(Exception e) {
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		logEvent("Exception", e.toString(), writer.toString());
	}

	public final void logPurchase(FeatureDraft draft) {
		// Purchases are skipped for users flagged as probable testers, as well as when no tracker
		// exists.
		if (tracker == null || Features.getInstance().isProbablyTestUser())
			return;

		// Features
		Product product = new Product();
		product.put("id", draft.id);
		product.put("nm", draft.title);
		product.put("qt", Integer.toString(1));
		// The price is held in millionths, so a microPrice of 990000 is sent as the string 0.99.
		product.put("pr", Double.toString(draft.microPrice / 1000000D));

		ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE);
		productAction.put("&ti", draft.token);

		// Transaction
		HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
		builder.zzadN.add(product);
		builder.zzadK = productAction;
		tracker.set("&cd", "transaction");
		tracker.set("&cu", draft.currencyCode);

		// Send transaction
		tracker.send(builder.build());
	}

	public final void logRankUpgrade(RankDraft draft) {
		if (tracker == null)
			return;
		HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
				.setCategory("Rank")
				.setAction("Reached Rank")
				.setLabel(draft.id);
		// The rank's ordinal is attached as the event value, alongside the rank id as the label.
		builder.set("&ev", Long.toString(draft.ordinal));
		tracker.send(builder.build());
	}

	public final void logSettings() {
		// Only the showAds setting is mirrored as a user property, and nothing happens if the
		// Firebase instance is null.
		if (fb != null)
			fb.setUserProperty("showAds", String.valueOf(Settings.showAds));
	}
}
