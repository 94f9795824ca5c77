package info.zenromex.theotown.theotownmod.ui;

import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Icon;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Label;

public final class IconLabel extends Gadget {
    private Icon icon;
    private Label label;

    /**
     * Creates a new instance of IconLabel.
     *
     * @param defaultIcon frame of the icon to show
     */
    public IconLabel(int defaultIcon, String text, Gadget parent) {
        // The height is fixed at 26 to match the 26-pixel icon. The label starts at x 26, right
        // after the icon.
        super(0, 0, 0, 26, parent);

        icon = new Icon(defaultIcon, 0, 26, 26, this);

        label = new Label(text, 26, 0, 0, 26, this);
        label.setAlignment(0, 0.5f);
        label.setFont(skin.fontBig);
    }
}
