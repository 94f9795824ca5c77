/*
 * A diamond-icon button that charges the amount given at construction from the GameHandler diamond
 * balance. A click with enough diamonds runs the success callback and then deducts the amount;
 * otherwise it opens a DiamondShopDialog. Each update rebuilds the label from the current balance.
 */
package info.zenromex.theotown.theotownmod.ui;

import info.zenromex.theotown.theotownmod.GameHandler;
import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stapel2DGameContext;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Master;
import info.zenromex.theotown.theotownmod.util.Localizer;

public final class SpendDiamondsButton extends IconButton {
	private Stapel2DGameContext context;
	private Runnable onSuccess;
	private int amount;

	public SpendDiamondsButton(Gadget parent, Stapel2DGameContext context, Runnable onSuccess, int amount) {
		super(Resources.ICON_DIAMOND, "", 0, 0, 0, 30, parent, (byte) 0);
		this.context = context;
		this.onSuccess = onSuccess;
		this.amount = amount;
	}

	@Override
	protected final void onClick() {
		super.onClick();

		int diamonds = GameHandler.getInstance().getDiamonds();
		if (diamonds >= amount) {
			// The callback runs before the deduction, so code inside it still sees the old
			// balance.
			onSuccess.run();
			GameHandler.getInstance().spendDiamonds(amount);
		} else {
			// The cast assumes the topmost ancestor is a Master.
			Master m = (Master) getAbsoluteParent();
			new DiamondShopDialog(m, context).setVisible(true);
		}
	}

	@Override
	public final void onUpdate() {
		super.onUpdate();

		int diamonds = GameHandler.getInstance().getDiamonds();
		boolean can = diamonds >= amount;
		String oldText = getText();
		// The translated template gets one argument, the price followed by the balance in
		// parentheses. For a price of 100 and a balance of 250, that is the localized form of "100
		// (250)".
		String text = context.translate(can ? R.string.features_getit : R.string.features_notenough);
		text = String.format(text, Localizer.localizeDiamonds(amount)
				+ " (" + Localizer.localizeDiamonds(diamonds) + ")");
		setText(text);
		// The layout is redone only when the label actually changes, because its width may differ,
		// and is not repeated on every update.
		if (!text.equals(oldText)) {
			parent.layout();
		}
	}

}
