/*
 * A toggle button with an icon square at its left and the text filling the remaining width. Before
 * handling its own toggle, a click calls reset on the parent gadget.
 */
package info.zenromex.theotown.theotownmod.ui;

import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;
import info.zenromex.theotown.theotownmod.stapel2d.gui.ToggleButton;

public class IconRadioButton extends ToggleButton {
    public IconRadioButton(int icon, String text, Gadget parent) {
        super(0, 0, 0, 0, parent);

        this.icon.setFrame(icon);
        this.icon.setFillParent();
        this.text.setText(text);
        this.text.setAlignment(0, 0.5f);
        this.text.setFillParent();
    }

    @Override
    public void layout() {
        super.layout();

        if (text == null || icon == null)
            return;

        // The icon square's side equals the client height, and the text starts where that square
        // ends.
        icon.setShape(0, 0, getClientHeight(), getClientHeight());
        text.setShape(getClientHeight(), 0, getClientWidth() - getClientHeight(), getClientHeight());
    }

    @Override
    public void onClick() {
        // reset is called on the parent before the toggle's own handling, so any change it makes
        // to siblings happens first.
        getParent().reset();
        super.onClick();
    }
}
