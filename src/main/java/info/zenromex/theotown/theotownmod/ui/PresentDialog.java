/*
 * Dialog that gives the player 100 diamonds. It shows the award icon, translated title and text, a
 * diamond amount label, and a marked OK button. The OK button's runnable credits the diamonds
 * through GameHandler and logs an analytics event.
 */
package info.zenromex.theotown.theotownmod.ui;

import info.zenromex.theotown.theotownmod.Analytics;
import info.zenromex.theotown.theotownmod.GameHandler;
import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Translator;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Master;
import info.zenromex.theotown.theotownmod.util.Localizer;

public final class PresentDialog extends Dialog {

	public PresentDialog(Master master, Translator translator) {
		super(Resources.ICON_AWARD, translator.translate(R.string.dialog_present_title), translator.translate(R.string.dialog_present_text), master);

		// The shown amount is a separate literal from amount below, so changing one requires
		// changing the other.
		new IconLabel(Resources.ICON_DIAMOND, Localizer.localizeDiamonds(100L), lineControl.firstPart);

		final int amount = 100;
		IconButton okButton = addButton(Resources.ICON_OK, translator.translate(R.string.dialog_present_cmdok), new Runnable() {

			@Override
			public void run() {
				GameHandler gameHandler = GameHandler.getInstance();
				// Diamonds are credited only when OK is clicked, not when the dialog is built.
				gameHandler.earnDiamonds(amount);

				// The balance is read after earning, so the logged total includes the present.
				Analytics.instance.logEvent("Present", "Get " + amount + " diamonds", "Have " + gameHandler.getDiamonds() + " diamonds now");
			}
		}, false);
		okButton.marked = true;
	}
}
