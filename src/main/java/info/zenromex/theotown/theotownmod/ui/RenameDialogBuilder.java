/*
 * Builds a rename dialog with a text field and OK and Cancel buttons. Callers set onOk and filter,
 * then call build; the filter decides after each edit whether OK is shown, and OK frees the dialog
 * and hands the field's text to onOk. The dialog comes back hidden, so the caller must make it
 * visible.
 */
package info.zenromex.theotown.theotownmod.ui;

import com.android.internal.util.Predicate;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stapel2DGameContext;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Button;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Master;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Panel;

public final class RenameDialogBuilder {
	public String textOk, textCancel;
	private int iconOk, iconCancel;
	
	public Consumer<String> onOk;
	private Runnable onCancel;
	public Predicate<String> filter;
	private Master gui;

	public RenameDialogBuilder(Master gui, Stapel2DGameContext context) {
		this.gui = gui;
		this.iconOk = Resources.ICON_OK;
		this.iconCancel = Resources.ICON_CANCEL;
		this.textOk = context.translate(R.string.dialog_rename_cmdok);
		this.textCancel = context.translate(R.string.dialog_rename_cmdcancel);
	}
	
	/**
	 * With a null filter the button's visibility is left unchanged; otherwise OK shows only while
	 * the filter accepts the text.
	 */
	static void onTextChange(String text, Button ok, Predicate<String> filter) {
		if (filter != null) {
			if (filter.apply(text)) {
				ok.setVisible(true);
			} else {
				ok.setVisible(false);
			}
		}
	}
	
	public final Dialog build(int icon, String title, String message, String text) {
		final Dialog dialog = new Dialog(icon, title, message, gui);
		// Callbacks and filter are copied at build time, so changing the builder's fields later
		// does not affect dialogs already built.
		final Consumer onOk = this.onOk;
		final Runnable onCancel = this.onCancel;
		final Predicate textFilter = this.filter;
		// One-element holder lets the OK callback, created before the field exists, read the
		// field's text when clicked.
		final TextField[] myTextField = new TextField[1];
		
		dialog.addButton(iconCancel, textCancel, new Runnable() {
			
			@Override
			public final void run() {
				dialog.free();
				if (onCancel != null) {
					onCancel.run();
				}
			}
		}, true);
		
		final Button cmdOk = dialog.addButton(iconOk, textOk, new Runnable() {
			
			@Override
			public final void run() {
				dialog.free();
				if (onOk != null) {
					onOk.accept(myTextField[0].text);
				}
			}
		}, false);
		cmdOk.marked = true;
		
		// Sets OK's starting visibility from the initial text before the field is created.
		onTextChange(text, cmdOk, textFilter);
		
		Panel content = dialog.contentPane;
		int textHeight = dialog.lblText.textFrame.calculateTextHeight();
		// The field sits 5 pixels below the measured message text and spans the content pane's
		// client width.
		TextField field = new TextField(0, textHeight + 5, content.getClientWidth(), 30, content) {
			
			@Override
			public final void onTextChange() {
				RenameDialogBuilder.onTextChange(this.text, cmdOk, textFilter);
			}
		};
		field.setText(text);
		myTextField[0] = field;
		dialog.setVisible(false);
		return dialog;
	}
	
	public interface Consumer<T> {
		public void accept(T value);
	}
}
