/*
 * Offers a Selectable base whose build method lays out a panel with a scrolling text frame, a
 * label list above a bottom button row, and a select button in that row. build must run before
 * getLabelList or addButton, because both read the ElementLine fields it creates. The select
 * button's visibility follows isSelectable, and its click calls select, which runs the callback
 * set through setOnSelect. Preview drawing dims the icon and overlays a lock when a requirement is
 * not unlocked. Subclasses supply the icon, label and text, and may replace the preview frame and
 * select.
 */
package info.zenromex.theotown.theotownmod.ui.selectable;

import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Image;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Button;
import info.zenromex.theotown.theotownmod.stapel2d.gui.ElementLine;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Panel;
import info.zenromex.theotown.theotownmod.stapel2d.util.Getter;
import info.zenromex.theotown.theotownmod.ui.IconButton;
import info.zenromex.theotown.theotownmod.ui.ScrollableTextFrame;
import info.zenromex.theotown.theotownmod.ui.Selectable;

/**
 * Base for Selectable with useful implementations
 */
public abstract class DefaultSelectable implements Selectable {

    protected Panel panel;
    protected ElementLine line;
    protected ElementLine labelList;
    protected IconButton cmdBuild;
    protected Runnable onSelect;

    /**
     * Reads the third part of the label list line, so it fails with a NullPointerException if
     * build has not run yet.
     */
    protected final Gadget getLabelList() {
        return labelList.thirdPart;
    }

    protected final Panel getPanel() {
        return panel;
    }

    public final Button getSelectButton() {
        return cmdBuild;
    }

    /**
     * Centres the 26-pixel lock icon in the given box; for a 64 by 48 box at (10, 20) it lands at
     * (10 + 19, 20 + 11) = (29, 31), with integer division dropping odd leftover pixels.
     */
    protected static void drawLock(Engine engine, int x, int y, int width, int height) {
        int ix = x + (width - 26) / 2;
        int iy = y + (height - 26) / 2;
        engine.setColor(Colors.WHITE);
        engine.setTransparency(255);
        engine.drawImage(Resources.IMAGE_WORLD, ix, iy, Resources.ICON_LOCKED);
    }

    protected final IconButton addButton(int icon, final String label, final Runnable onClick, final Getter<Boolean> visibility) {
        // The button goes in the first part of the bottom line and takes that part's client
        // height, so line must already exist from build.
        return new IconButton(icon, label, 0, 0, 0, line.firstPart.getClientHeight(), line.firstPart) {
            @Override
            public boolean isVisible() {
                return visibility.get();
            }

            @Override
            protected void onClick() {
                // A click while hidden is ignored, so the callback runs only while the visibility
                // getter returns true.
                if (isVisible()) {
                    super.onClick();
                    onClick.run();
                }
            }
        };
    }

    @Override
    public boolean allowEasySelect() {
        return true;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public void nextFrame() {
        // do nothing
    }

    @Override
    public void prevFrame() {
        // do nothing
    }

    @Override
    public boolean hasFrames() {
        return false;
    }

    @Override
    public boolean isMarkable() {
        return true;
    }

    public boolean hasRequirement() {
        return false;
    }

    public boolean isUnlocked() {
        return true;
    }

    public static int getLabelHeight() {
        // Rounds the default skin font's height for index 0 and takes two pixels off.
        return Math.round(Resources.skin.fontDefault.getHeight(0)) - 2;
    }

    // Virtuals
    protected int getPreviewFrame() {
        // Falls back to the cancel icon as the preview image.
        return Resources.ICON_CANCEL;
    }

    public abstract int getSelectIcon();

    public abstract String getSelectText();

    public String getSelectId() {
        return "cmdSelectableSelect";
    }

    @Override
    public void build(Panel panel) {
        this.panel = panel;

        // The button line is 26 pixels high and sits at the panel's bottom; the label list fills
        // the height above it.
        line = new ElementLine(0, 0, panel.getClientHeight() - 26, panel.getClientWidth(), 26, panel);
        labelList = new ElementLine(1, 0, 0, panel.getClientWidth(), panel.getClientHeight() - 26, panel);

        ScrollableTextFrame textFrame = new ScrollableTextFrame(getText(), 0, 0, panel.getClientWidth(), panel.getClientHeight(), panel) {
            @Override
            protected void onUpdate() {
                // The text frame ends where the stacked labels begin: the list's bottom minus the
                // heights of all its children. With the list ending at 200 and labels of 20 and 30
                // pixels, the frame ends at 150; this is recomputed on every update.
                int bottom = labelList.getY() + labelList.getHeight();
                for (int i = 0; i < labelList.thirdPart.countChildren(); i++)
                    bottom -= labelList.thirdPart.getChild(i).getHeight();
                setHeight(bottom - getY());
                super.onUpdate();
            }
        };
        textFrame.setShowBorder();

        // The click runs select, so subclass overrides of select also run from the button.
        cmdBuild = addButton(getSelectIcon(), getSelectText(), new Runnable() {
            @Override
            public void run() {
                select();
            }
        }, new Getter<Boolean>() {
            @Override
            public Boolean get() {
                return isSelectable();
            }
        });
        cmdBuild.setMinimumSize();
        // The id comes from getSelectId, which subclasses may override.
        cmdBuild.id = getSelectId();
    }

    public abstract String getText();

    @Override
    public int getPreviewWidth() {
        return Math.round(Resources.IMAGE_WORLD.getWidth(getPreviewFrame()));
    }

    @Override
    public int getPreviewHeight() {
        return Math.round(Resources.IMAGE_WORLD.getHeight(getPreviewFrame()));
    }

    public boolean isSelectable() {
        // Before build, cmdBuild is null and only the lock state decides; after build, the button
        // must also be clickable.
        return (!hasRequirement() || isUnlocked()) && (cmdBuild == null || cmdBuild.isClickable());
    }

    @Override
    public void drawPreview(Engine engine, int x, int y) {
        engine.setColor(Colors.WHITE);
        engine.setTransparency(255);
        Image image = Resources.IMAGE_WORLD;
        int frame = getPreviewFrame();
        float handleX = image.getHandleX(frame);
        float handleY = image.getHandleY(frame);
        // Locked previews are drawn in dark grey at transparency 50; transparency goes back to 255
        // before the lock icon is drawn over the preview box.
        if (!hasRequirement() || isUnlocked()) {
            engine.drawImage(image, x + handleX, y + handleY, frame);
        } else {
            engine.setTransparency(50);
            engine.setColor(Colors.DARK_GREY);
            engine.drawImage(image, x + handleX, y + handleY, frame);
            engine.setTransparency(255);
            drawLock(engine, x, y, getPreviewWidth(), getPreviewHeight());
        }
    }

    @Override
    public void select() {
        // Without a callback, the base select does nothing.
        if (onSelect != null)
            onSelect.run();
    }

    @Override
    public final void setOnSelect(Runnable onSelect) {
        this.onSelect = onSelect;
    }
}
