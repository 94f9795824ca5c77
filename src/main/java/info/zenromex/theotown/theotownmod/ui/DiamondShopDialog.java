/*
 * Builds a dialog whose list box holds one row for each diamond pack draft that exists, in a fixed
 * order, plus a cancel button. Each row draws its pack's diamond count and store price. A click
 * asks the in-app handler to start the purchase and hands it a callback. When the callback is
 * given the bought draft, it adds that draft's diamonds to the game handler and consumes the pack
 * if it is consumable. A request that starts also hides the dialog.
 */
package info.zenromex.theotown.theotownmod.ui;

import info.zenromex.theotown.theotownmod.GameHandler;
import info.zenromex.theotown.theotownmod.InAppHandler;
import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.draft.FeatureDraft;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.Features;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stapel2DGameContext;
import info.zenromex.theotown.theotownmod.stapel2d.gui.ListBox;
import info.zenromex.theotown.theotownmod.stapel2d.gui.ListItem;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Master;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Skin;
import info.zenromex.theotown.theotownmod.stapel2d.util.Setter;
import info.zenromex.theotown.theotownmod.util.Localizer;

/**
 * Lists the diamond packs of the feature drafts with their store price. Choosing one starts the
 * purchase through the billing service; once it is bought the diamonds are credited and the pack
 * is consumed, so it can be bought again.
 */
public final class DiamondShopDialog extends Dialog {

	public DiamondShopDialog(Master master, Stapel2DGameContext context) {
		super(Resources.ICON_DIAMOND, context.translate(R.string.dialog_diamondshop_title), "", master);

		ListBox box = new ListBox(0, 0, 0, contentPane);
		box.fillParent();

		Features features = Features.getInstance();
		// The list keeps this order, from the first pack to the eighth.
		Features.MyDraftResolver[] packs = new Features.MyDraftResolver[] { features.FEATURE_DIAMONDS00,
				features.FEATURE_DIAMONDS01, features.FEATURE_DIAMONDS02, features.FEATURE_DIAMONDS03,
				features.FEATURE_DIAMONDS04, features.FEATURE_DIAMONDS05, features.FEATURE_DIAMONDS06,
				features.FEATURE_DIAMONDS07 };
		// Packs without a draft in the loaded content are left out.
		for (Features.MyDraftResolver pack : packs) {
			FeatureDraft feature = pack.get();
			if (feature != null) {
				box.addItem(new PackItem(feature));
			}
		}

		addCancelButton(Resources.ICON_CANCEL, context.translate(R.string.control_cancel));
	}

	private final class PackItem extends ListItem {
		private FeatureDraft feature;

		public PackItem(FeatureDraft feature) {
			// The localized diamond count becomes the item's text, which draw() shows in the big
			// font.
			super(Localizer.localizeDiamonds(feature.diamonds));
			this.feature = feature;
		}

		@Override
		public void draw(boolean selected, int index, int x, int y, int width, int height, Skin skin) {
			Engine e = skin.engine;
			e.setColor(Colors.MARINE_BLUE);
			// One pixel less than the row height leaves a gap between the 36 px rows.
			e.drawImage(Resources.IMAGE_WORLD, x, y, width, height - 1, Resources.FRAME_SHOPITEM_BACKGROUND);
			e.setColor(Colors.WHITE);
			// The icon fills a square as wide as the row is high, so the count text starts right
			// after it at x + height.
			e.drawImage(Resources.IMAGE_WORLD, x, y, height, height, 0.5f, 0.5f, Resources.ICON_DIAMOND);
			e.drawText(skin.fontBig, text, x + height, y, 0, height, 0, 0.5f);
			// Horizontal alignment 1 puts the price against the right edge, 5 px in.
			e.drawText(skin.fontDefault, feature.formattedPrice, x, y, width - 5, height, 1, 0.5f);
			// Restores the skin's colour so later items and gadgets are not drawn in white.
			e.setColor(skin.colorDefault);
		}

		@Override
		public int getHeight(boolean selected) {
			return 36;
		}

		@Override
		public void onClick(int x, int y) {
			super.onClick(x, y);
			// The setter receives the draft the handler reports as bought; started tells whether
			// the request could be made.
			boolean started = InAppHandler.getInstance().requestPurchase$2c8995ca(feature, new Setter<FeatureDraft>() {
				@Override
				public void set(FeatureDraft bought) {
					GameHandler.getInstance().earnDiamonds(bought.diamonds);
					if (bought.consumable) {
						InAppHandler.getInstance().consume(bought);
					}
				}
			});
			// The shop stays open when the purchase could not be started.
			if (started) {
				DiamondShopDialog.this.setVisible(false);
			}
		}
	}
}
