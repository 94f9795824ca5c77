/*
 * A button that shows an icon and a text label. With text present, the icon is placed in a square
 * at the right edge and the text starts 10 px in from the left; with no text, the icon fills the
 * whole button. The button's width is grown to fit the icon square plus the measured text whenever
 * it is constructed, reshaped or relabelled.
 */
package info.zenromex.theotown.theotownmod.ui;

import info.zenromex.theotown.theotownmod.stapel2d.gui.Button;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;

public class IconButton extends Button {
    public IconButton(int icon, String text, int x, int y, int width, int height, Gadget parent) {
        this(icon, text, x, y, width, height, parent, (byte) 0);
    }

    public IconButton(int icon, String text, int x, int y, int width, int height, Gadget parent, byte style) {
        super(x, y, width, height, parent);

        this.icon.setFrame(icon);
        this.icon.setFillParent();
        this.text.setText(text);
        this.text.setAlignment(0, 0.5f);
        this.text.setFillParent();

        // The right-icon placement is switched on only after the base constructor has finished;
        // the minimum-width pass and the parent layout that follow then use it.
        rightIcon = true;

        calculateMinWidth();
        getParent().layout();
    }

    private boolean rightIcon;

    private void calculateMinWidth() {
        int minWidth = 0;
        // The icon is given a square as wide as the client height. For example, a client height of
        // 30 and text measuring 50 px give a minimum width of 30 + 50 + 10 = 90.
        minWidth += icon != null ? getClientHeight() : 0;
        minWidth += text != null && !text.getText().isEmpty() ? (int) text.getFont().getWidth(text.getText()) + 10 : 0;
        // The width can only grow here; a wider width that is already set is kept.
        width = Math.max(width, minWidth);
    }

    @Override
    public void draw(int x, int y) {
        super.draw(x, y);
    }

    @Override
    public void layout() {
        super.layout();

        if (text == null || icon == null)
            return;

        // With empty text, the icon is stretched over the whole client area and the text shape is
        // left unchanged.
        if (text.getText().isEmpty())
            icon.setShape(0, 0, getClientWidth(), getClientHeight());
        else if (rightIcon) {
            icon.setShape(getClientWidth() - getClientHeight(), 0, getClientHeight(), getClientHeight());
            text.setShape(10, 0, getClientWidth() - getClientHeight(), getClientHeight());
        } else {
            icon.setShape(0, 0, getClientHeight(), getClientHeight());
            text.setShape(getClientHeight(), 0, getClientWidth() - getClientHeight(), getClientHeight());
        }
    }

    @Override
    public void setShape(int x, int y, int width, int height) {
        super.setShape(x, y, width, height);
        // After any external reshape the minimum width is enforced again, so a caller cannot
        // shrink the button below its icon and text.
        calculateMinWidth();
    }

    @Override
    public void setText(String text) {
        super.setText(text);
        // A new label can change the minimum width, so the width is recomputed before the children
        // are laid out again.
        calculateMinWidth();
        layout();
    }
}
