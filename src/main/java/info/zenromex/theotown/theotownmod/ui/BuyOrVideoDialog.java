package info.zenromex.theotown.theotownmod.ui;

import info.zenromex.theotown.theotownmod.Analytics;
import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stage;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stapel2DGameContext;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Master;
import info.zenromex.theotown.theotownmod.stapel2d.util.Setter;

/**
 * Offers something for a diamond price (or for free when the price is 0) and, when a stage
 * visitor is given, for watching a video ad instead. Either way onSuccess gets the reward and the
 * dialog closes. With too few diamonds the buy button opens the diamond shop. label names the
 * offer in the analytics events.
 */
public final class BuyOrVideoDialog extends Dialog {

	public BuyOrVideoDialog(int icon, String title, String text, Master master, final int priceDiamonds,
			final Setter onSuccess, Setter<Stage> stageVisitor, Stapel2DGameContext context, final String label) {
		super(icon, title, text, master);

		addCancelButton(Resources.ICON_CANCEL, context.translate(R.string.control_cancel));

		if (stageVisitor != null) {
			new PlayVideoAdButton("", lineControl.thirdPart, null, new Setter<Boolean>() {
				@Override
				public void set(Boolean value) {
					Analytics.instance.logEvent("Buy or video", "Video", label);
					onSuccess.set(null);
					setVisible(false);
				}
			}, stageVisitor);
		}

		if (priceDiamonds > 0) {
			new SpendDiamondsButton(lineControl.thirdPart, context, new Runnable() {
				@Override
				public void run() {
					Analytics.instance.logEvent("Buy or video", "Diamonds " + priceDiamonds, label);
					onSuccess.set(null);
					setVisible(false);
				}
			}, priceDiamonds).marked = true;
		} else {
			addButton(Resources.ICON_OK, context.translate(R.string.dialog_buy_free), new Runnable() {
				@Override
				public void run() {
					Analytics.instance.logEvent("Buy or video", "Free", label);
					onSuccess.set(null);
				}
			}, false).marked = true;
		}
	}
}
