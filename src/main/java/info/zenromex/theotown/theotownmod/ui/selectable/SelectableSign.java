/*
 * Sign tool entry: a free draft with the id sign_tool. Selecting it applies a SignTool driven by
 * an anonymous SignEditor. The editor opens RenameDialogBuilder dialogs: one creates a sign at a
 * tapped position with a generated name, and one renames or deletes an existing sign. It reaches
 * the sign list through the Signs component at index 18, and both dialogs reject empty text
 * through the same filter.
 */
package info.zenromex.theotown.theotownmod.ui.selectable;

import com.android.internal.util.Predicate;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.draft.Draft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.components.Signs;
import info.zenromex.theotown.theotownmod.map.objects.Sign;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Translator;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Master;
import info.zenromex.theotown.theotownmod.tools.SignTool;
import info.zenromex.theotown.theotownmod.ui.Dialog;
import info.zenromex.theotown.theotownmod.ui.IconButton;
import info.zenromex.theotown.theotownmod.ui.RenameDialogBuilder;
import info.zenromex.theotown.theotownmod.util.NameGenerator;

public final class SelectableSign extends SelectableDraft {

    Draft draft = new Draft();

    public SelectableSign(City city) {
        super(city);
        draft.id = "sign_tool";
    }

    @Override
    public final Draft getDraft() {
        return draft;
    }

    @Override
    protected final int getPreviewFrame() {
        return Resources.ICON_SIGN;
    }

    @Override
    public final int getPrice() {
        return 0;
    }

    @Override
    public final int getSelectIcon() {
        return Resources.ICON_SIGN;
    }

    @Override
    public final void select() {
        super.select();
        // Captured as final so the anonymous editor and its dialogs can still translate strings
        // when they run later, after select has returned.
        final Translator translator = city.translator;
        city.applyComponent(new SignTool(new SignTool.SignEditor() {

            // Builds a new predicate on each call. It accepts any non-empty string and serves as
            // the dialog's input filter.
            private Predicate<String> getFilter() {
                return new Predicate<String>() {

                    @Override
                    public final boolean apply(String str) {
                        return !str.isEmpty();
                    }
                };
            }

            // Dialogs are attached to the absolute parent of this selectable's panel, cast to
            // Master.
            private Master getMaster() {
                return (Master) SelectableSign.this.getPanel().getAbsoluteParent();
            }

            @Override
            public final void editSign(final Sign sign) {
                RenameDialogBuilder builder = new RenameDialogBuilder(getMaster(), context);
                builder.filter = getFilter();
                // The OK handler overwrites the existing sign's text in place; nothing is added to
                // or removed from Signs here.
                builder.onOk = new RenameDialogBuilder.Consumer() {

                    @Override
                    public final void accept(Object str) {
                        sign.text = (String) str;
                    }
                };
                final Dialog dialog = builder.build(Resources.ICON_SIGN, translator.translate(R.string.dialog_editsign_title), translator.translate(R.string.dialog_editsign_text), sign.text);
                // Adds a delete button to the dialog's line control, with the control's client
                // height passed in. Clicking it removes the sign from the Signs component and then
                // frees the dialog.
                new IconButton(Resources.ICON_REMOVE, translator.translate(R.string.dialog_editsign_delete), 0, 0, 0, dialog.lineControl.getClientHeight(), dialog.lineControl.firstPart) {
                    @Override
                    protected final void onClick() {
                        super.onClick();
                        ((Signs) SelectableSign.this.city.components[18]).removeSign(sign);
                        dialog.free();
                    }
                };
                dialog.setVisible(true);
            }

            @Override
            public final void newSign(final float x, final float y) {
                RenameDialogBuilder builder = new RenameDialogBuilder(getMaster(), context);
                builder.filter = getFilter();
                // The Sign is only created and added inside the OK handler, at the x and y that
                // were passed to newSign.
                builder.onOk = new RenameDialogBuilder.Consumer() {

                    @Override
                    public final void accept(Object str) {
                        Sign sign = new Sign((String) str, x, y);
                        ((Signs) SelectableSign.this.city.components[18]).addSign(sign);
                    }
                };
                final Dialog dialog = builder.build(Resources.ICON_SIGN, translator.translate(R.string.dialog_newsign_title),
                        translator.translate(R.string.dialog_newsign_text),
                        NameGenerator.generateFiltered());
                dialog.setVisible(true);
            }
        }));
    }

}
