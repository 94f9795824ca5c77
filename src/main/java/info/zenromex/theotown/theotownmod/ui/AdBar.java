package info.zenromex.theotown.theotownmod.ui;

import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import info.zenromex.theotown.theotownmod.draft.FeatureDraft;
import info.zenromex.theotown.theotownmod.resources.Features;
import info.zenromex.theotown.theotownmod.resources.Settings;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stapel2DGameContext;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Master;

/**
 * Place of the banner ad at the bottom of the screen. The banner is a native view laid over the
 * game surface (like the views of TextField); it is created once, shown while an ad bar is part of
 * the GUI and hidden again when the bar is freed. Ads are shown only while Settings.showAds is on
 * and the no-ads feature is not bought. The height of the bar is the height of the banner, so it
 * is 0 as long as no ad has been loaded.
 */
public final class AdBar extends Gadget {

	/**
	 * The banner view; null until the first ad bar that shows ads. MainActivity pauses and resumes
	 * it with the app.
	 */
	public static AdView adView;

	private boolean showAds;

	public AdBar(Stapel2DGameContext context, Master gui) {
		super(0, gui.getClientHeight(), gui.getClientWidth(), 0, gui);

		FeatureDraft noAds = Features.getInstance().FEATURE_NO_ADS.get();
		showAds = Settings.showAds && (noAds == null || !noAds.isUnlocked());
		if (showAds) {
			setBannerVisibility(View.VISIBLE);
		}
	}

	private static void setBannerVisibility(final int visibility) {
		TextField.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (adView == null) {
					if (visibility != View.VISIBLE)
						return;
					adView = new AdView(TextField.currentActivity);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					TextField.mainLayout.addView(adView, params);
					adView.loadAd(new AdRequest.Builder().build());
				}
				adView.setVisibility(visibility);
			}
		});
	}

	@Override
	public final void draw(int x, int y) {
		// The banner draws itself as a native view.
	}

	@Override
	public final void free() {
		super.free();
		if (showAds) {
			setBannerVisibility(View.GONE);
		}
	}

	/**
	 * The height of the banner in GUI units, for example a 100 px banner with a height ratio of 0.5
	 * gives 50.
	 */
	@Override
	public final int getHeight() {
		if (!showAds || adView == null) {
			return 0;
		}
		return Math.round(adView.getHeight() * skin.engine.getHeightRatio());
	}
}
