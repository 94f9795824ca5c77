/*
 * Base for city-info pages that present their content as rows in a ListBox. build creates the list
 * box sized to the parent's client area, and subclasses then call the add methods to append rows
 * in display order. Each add method appends an anonymous ListItem that draws its background, sets
 * a color, draws its content and resets the skin's default color, so the next row starts from a
 * known state. Row kinds are plain label/content rows, centered headings, three-part centered
 * rows, clickable rows with an icon and optional description, and a thin separator.
 */
package info.zenromex.theotown.theotownmod.stages.cityinfo;

import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Color;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Image;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.GameStack;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stapel2DGameContext;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;
import info.zenromex.theotown.theotownmod.stapel2d.gui.ListBox;
import info.zenromex.theotown.theotownmod.stapel2d.gui.ListItem;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Skin;
import info.zenromex.theotown.theotownmod.stapel2d.util.Getter;

public abstract class ListBasedCityInfo extends CityInfo {
    /**
     * Null until build runs. Every add method writes into it, so subclasses must call super.build
     * before adding any rows.
     */
    protected ListBox listBox;

    /**
     * Dividing by 100 turns a 0..100 percentage into the 0..1 ratio that is passed to
     * Colors.interpolateLight, together with dark green and dark red and a fresh result color. For
     * example, 50 becomes 0.5.
     */
    protected static Color colorForRatioInPercentBad(float percent) {
        Color result = new Color(0, 0, 0);
        return Colors.interpolateLight(result, percent / 100f,
                Colors.DARK_GREEN, Colors.DARK_RED);
    }

    /**
     * Adds a heading row 30 pixels high. The text is centered both ways (alignment 0.5, 0.5)
     * inside a 2-pixel inset on each side.
     */
    protected final void addCategory(final String text) {
        final int icon = 0;
        final Runnable onClick = null;
        listBox.addItem(new ListItem(text) {

            @Override
            public void draw(boolean actuallySelected, int itemIndex, int x,
                    int y, int width, int height, Skin skin) {
                // The background is always drawn as not selected, whatever actuallySelected is, so
                // headings never show a selection state.
                drawBackground(false, itemIndex, x, y, width, height, skin);

                skin.engine.setColor(skin.colorFontDefault);
                drawText(skin, skin.fontDefault, text, x + 2, y, width - 4,
                        height, 0.5f, 0.5f);

                if (icon != 0) {
                    Image imageManipulator = Resources.IMAGE_WORLD;
                    float w = imageManipulator.getWidth(icon);
                    float h = imageManipulator.getHeight(icon);
                    skin.engine.setColor(Colors.WHITE);
                    skin.engine.drawImage(imageManipulator, x + width - 4 - w, y
                            + (height - h) / 2f, icon);
                }

                // Resets the skin's default color so the next row does not inherit the font color.
                skin.engine.setColor(skin.colorDefault);
            }

            @Override
            public int getHeight(boolean actuallySelected) {
                return 30;
            }

            @Override
            public void onClick(int mouseX, int mouseY) {
                super.onClick(mouseX, mouseY);
                if (onClick != null)
                    onClick.run();
            }

        });
    }

    /**
     * Draws the three strings items[0], items[1] and items[2] on one line, centered as a group
     * around items[1]. The array needs at least three entries.
     */
    protected final void addClickableCategory(final String[] items) {
        final int icon = 0;
        final Runnable onClick = null;
        listBox.addItem(new ListItem("") {

            @Override
            public void draw(boolean actuallySelected, int itemIndex, int x,
                    int y, int width, int height, Skin skin) {
                drawBackground(false, itemIndex, x, y, width, height, skin);

                skin.engine.setColor(skin.colorFontDefault);
                Image font = skin.fontDefault;
                // The middle part is centered on its own pixel width. For example, with a width of
                // 200 and a 40-pixel items[1], the middle spans x+80 to x+120. items[0] is
                // right-aligned (alignment 1 with width 0) to end at x+80, and items[2] starts at
                // x+120.
                int part1Width = Math.round(font.getWidth(items[1]));
                drawText(skin, font, items[0], x + width / 2 - part1Width / 2,
                        y, 0, height, 1f, 0.5f);
                drawText(skin, font, items[1], x + width / 2 - part1Width / 2,
                        y, 0, height, 0f, 0.5f);
                drawText(skin, font, items[2], x + width / 2 + part1Width / 2,
                        y, 0, height, 0f, 0.5f);

                if (icon != 0) {
                    Image imageManipulator = Resources.IMAGE_WORLD;
                    float w = imageManipulator.getWidth(icon);
                    float h = imageManipulator.getHeight(icon);
                    skin.engine.setColor(Colors.WHITE);
                    skin.engine.drawImage(imageManipulator, x + width - 4 - w, y
                            + (height - h) / 2f, icon);
                }

                skin.engine.setColor(skin.colorDefault);
            }

            @Override
            public int getHeight(boolean actuallySelected) {
                return 30;
            }

            @Override
            public void onClick(int mouseX, int mouseY) {
                super.onClick(mouseX, mouseY);
                if (onClick != null)
                    onClick.run();
            }

        });
    }

    /**
     * Adds a row whose main text is re-read from textGetter on every draw. The icon sits at the
     * right edge, an optional description line goes below in the small font, and onClick runs
     * after the base click handling.
     */
    protected final void addClickableItem(final Getter<String> textGetter,
            final Getter<String> description, final Color textColor,
            final int icon, final Runnable onClick) {
        listBox.addItem(new ListItem(null) {
            // Holds the value last read from the description getter during draw. It stays null
            // when no getter is given.
            String desc;

            @Override
            public void draw(boolean actuallySelected, int itemIndex, int x,
                    int y, int width, int height, Skin skin) {
                drawBackground(false, itemIndex, x, y, width, height, skin);
                // A null textColor falls back to the list box skin's default font color.
                if (textColor != null) {
                    skin.engine.setColor(textColor);
                } else {
                    skin.engine.setColor(ListBasedCityInfo.this.listBox.getSkin().colorFontDefault);
                }
                // The main text is anchored top-left, 4 pixels inside the row, which leaves the
                // bottom of the row free for the description.
                drawText(skin, skin.fontDefault, textGetter.get(), x + 4, y + 4, 0, 0,
                        0, 0);

                if (description != null)
                    desc = description.get();

                Image imageManipulator = Resources.IMAGE_WORLD;
                // The icon's size comes from IMAGE_WORLD. The icon is placed 4 pixels from the
                // right edge and centered vertically, so a 40-pixel row with a 24-pixel icon draws
                // it at y + 8.
                float w = imageManipulator.getWidth(icon);
                float h = imageManipulator.getHeight(icon);

                // The description is anchored near the bottom edge. This matches the extra
                // small-font height plus 2 that getHeight adds when a description exists.
                if (desc != null)
                    drawText(skin, skin.fontSmall, desc, x + 4, y + height - 4
                            - (int) skin.fontSmall.getHeight(0) + 2, 0, 0, 0, 0);

                skin.engine.setColor(Colors.WHITE);
                skin.engine.drawImage(imageManipulator, x + width - 4 - w, y
                        + (height - h) / 2f, icon);
                skin.engine.setColor(skin.colorDefault);
            }

            @Override
            public int getHeight(boolean actuallySelected) {
                int h = super.getHeight(actuallySelected);
                // The height is checked on every call. A getter that starts returning non-null
                // later makes the row taller by the small-font height plus 2, and one that returns
                // null keeps the base height.
                if (description == null || description.get() == null) {
                    return h;
                } else {
                    return h + (int) Resources.skin.fontSmall.getHeight(0) + 2;
                }
            }

            @Override
            public void onClick(int mouseX, int mouseY) {
                // The base ListItem click handling runs before the caller's callback.
                super.onClick(mouseX, mouseY);
                if (onClick != null)
                    onClick.run();
            }
        });
    }

    /**
     * Single-text rows get empty content, so only the left-aligned label is visible.
     */
    protected final void addItem(String text) {
        addItem(text, "");
    }

    /**
     * Package-private overload that takes its color from the list box skin. GeneralCityInfo calls
     * it with two empty strings to make a spacer row.
     */
    final void addItem(String label, String content) {
        addItem(label, content, listBox.getSkin().colorFontDefault);
    }

    /**
     * The label is left-aligned and the content right-aligned inside the same 4-pixel inset, and
     * both are vertically centered.
     */
    protected final void addItem(final String text, final String content,
            final Color color) {
        listBox.addItem(new ListItem(text) {

            @Override
            public void draw(boolean actuallySelected, int itemIndex, int x,
                    int y, int width, int height, Skin skin) {
                drawBackground(false, itemIndex, x, y, width, height, skin);

                skin.engine.setColor(color);
                drawText(skin, skin.fontDefault, text, x + 4, y, width - 8,
                        height, 0, 0.5f);
                drawText(skin, skin.fontDefault, content, x + 4, y, width - 8,
                        height, 1f, 0.5f);

                skin.engine.setColor(skin.colorDefault);
            }
        });
    }

    /**
     * Appends two items: a 3-pixel row drawing a black line, then an item whose isVisible returns
     * false.
     */
    protected final void addSeparator() {
        listBox.addItem(new ListItem(null) {

            @Override
            public void draw(boolean actuallySelected, int itemIndex, int x,
                    int y, int width, int height, Skin skin) {
                drawBackground(false, itemIndex, x, y, width, height, skin);

                skin.engine.setColor(Colors.BLACK);
                // FRAME_RECT is stretched to the full row width at 1 pixel high, one pixel below
                // the row's top, inside the 3-pixel height.
                skin.engine.drawImage(Resources.IMAGE_WORLD, x, y + 1, width,
                        1f, Resources.FRAME_RECT);

                skin.engine.setColor(skin.colorDefault);
            }

            @Override
            public int getHeight(boolean actuallySelected) {
                return 3;
            }
        });
        listBox.addItem(new ListItem(null) {
            
            @Override
            public boolean isVisible() {
                return false;
            }
        });
    }

    @Override
    public void build(City city, Gadget parent, Stapel2DGameContext context, GameStack gameStack) {
        // Every call creates a new ListBox filling the parent's client width and height, so rows
        // from an earlier build are not carried into the new list.
        listBox = new ListBox(0, parent.getClientWidth(),
                parent.getClientHeight(), parent);
    }
}
