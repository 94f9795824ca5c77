package info.zenromex.theotown.theotownmod.ui;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.resources.Settings;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stapel2DGameContext;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Master;

/**
 * Tells that the external storage cannot be used. "Remind me" only closes the dialog, so it comes
 * again next time; OK turns it off for good.
 */
public final class ExternalStorageDialog extends Dialog {

	public ExternalStorageDialog(final Stapel2DGameContext context, Master gui) {
		super(Resources.ICON_LOAD, context.translate(R.string.loadcity_memdialog_title),
				context.translate(R.string.loadcity_memdialog_text), gui);

		addCancelButton(Resources.ICON_CANCEL, context.translate(R.string.loadcity_memdialog_cmdremind));
		addButton(Resources.ICON_OK, context.translate(R.string.loadcity_memdialog_cmdok), new Runnable() {
			@Override
			public void run() {
				Settings.showNoMemAccessDialog = false;
				Settings.save(context.context);
			}
		}, false).marked = true;
	}
}
