package info.zenromex.theotown.theotownmod.ui;

import info.zenromex.theotown.theotownmod.GameHandler;
import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.components.DefaultDate;
import info.zenromex.theotown.theotownmod.draft.FeatureDraft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.resources.Features;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stage;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stapel2DGameContext;
import info.zenromex.theotown.theotownmod.stapel2d.gui.ElementLine;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Label;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Master;
import info.zenromex.theotown.theotownmod.stapel2d.util.Setter;
import info.zenromex.theotown.theotownmod.util.DraftLocalizer;

/**
 * Shown when the fastest speed is chosen without fast-forward days left. It offers the time
 * features for diamonds, one row each, and one day for watching a video ad. Getting days also
 * switches the city to the chosen speed.
 */
public final class FastForwardDialog extends Dialog {

	public FastForwardDialog(Stapel2DGameContext context, Setter<Stage> stageVisitor, Master master, City city, final int speed) {
		super(Resources.ICON_PLAYFASTFAST, context.translate(R.string.dialog_ffwd_title), context.translate(R.string.dialog_ffwd_text), master);

		final DefaultDate date = (DefaultDate) city.components[CityComponent.TYPE_DATE];
		DraftLocalizer localizer = new DraftLocalizer(context);

		Features features = Features.getInstance();
		Features.MyDraftResolver[] packs = new Features.MyDraftResolver[] { features.FEATURE_TIME00,
				features.FEATURE_TIME01, features.FEATURE_TIME02 };
		int rows = 0;
		for (Features.MyDraftResolver pack : packs) {
			if (pack.get() != null)
				rows++;
		}

		// The text keeps the upper part of the content pane; each pack gets a 32 px row below it.
		int rowHeight = 32;
		lblText.setHeight(contentPane.getClientHeight() - rows * rowHeight);
		int rowY = lblText.getHeight();
		for (Features.MyDraftResolver pack : packs) {
			final FeatureDraft feature = pack.get();
			if (feature == null)
				continue;

			ElementLine row = new ElementLine(0, 0, rowY, contentPane.getClientWidth(), rowHeight, contentPane);
			Label label = new Label(localizer.getTitle(feature), 0, 0, contentPane.getClientWidth() / 2, rowHeight, row.firstPart);
			label.setFont(skin.fontBig);
			new SpendDiamondsButton(row.thirdPart, context, new Runnable() {
				@Override
				public void run() {
					// A time feature adds time / 400 fast-forward days.
					GameHandler.getInstance().buyFeature(feature);
					date.speed = speed;
					setVisible(false);
				}
			}, feature.priceDiamonds);
			rowY += rowHeight;
		}

		addCancelButton(Resources.ICON_CANCEL, context.translate(R.string.control_cancel));

		if (stageVisitor != null) {
			new PlayVideoAdButton(context.translate(R.string.dialog_ffwd_cmdplayad), lineControl.thirdPart, null, new Setter<Boolean>() {
				@Override
				public void set(Boolean value) {
					GameHandler handler = GameHandler.getInstance();
					handler.setFastForwardDays(handler.fastForwardDays + 1);
					date.speed = speed;
					setVisible(false);
				}
			}, stageVisitor).marked = true;
		}
	}
}
