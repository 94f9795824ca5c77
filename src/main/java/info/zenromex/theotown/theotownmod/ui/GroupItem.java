/*
 * Groups several list items into one list row and lays them out side by side in equal columns
 * separated by a 1 px gap. Drawing, height and clicks are delegated to the children. The width
 * seen at the last draw is stored so that clicks can be mapped back to the same columns.
 */
package info.zenromex.theotown.theotownmod.ui;

import info.zenromex.theotown.theotownmod.stapel2d.gui.ListItem;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Skin;

import java.util.ArrayList;
import java.util.List;

final class GroupItem extends ListItem {
    private List<ListItem> items = new ArrayList<ListItem>();
    private int space = 1;
    private int lastWidth;

    public GroupItem() {
        super("");
    }

    public void add(ListItem item) {
        items.add(item);
    }

    @Override
    public void draw(boolean selected, int state, int x, int y, int width, int height, Skin skin) {
        int tx = 0;
        for (int i = 0; i < items.size(); i++) {
            ListItem item = items.get(i);
            // Each column gets an equal share minus the gap, and the last column takes whatever
            // remains. For example, width 300 with two items gives 149 px for the first column, a
            // 1 px gap, then 150 px for the last.
            int w = width / items.size() - space;
            if (i == items.size() - 1)
                w = width - tx;
            item.draw(selected, state, x + tx, y, w, height, skin);
            tx += w + space;
        }
        // onClick needs this width; before the first draw it is 0, and with that width no child
        // receives a click.
        lastWidth = width;
    }

    @Override
    public int getHeight(boolean selected) {
        int h = 0;
        for (int i = 0; i < items.size(); i++)
            h = Math.max(h, items.get(i).getHeight(selected));
        // The row is as tall as its tallest child, and 0 when the group is empty.
        return h;
    }

    @Override
    public void onClick(int x, int y) {
        super.onClick(x, y);
        int tx = 0;
        for (int i = 0; i < items.size(); i++) {
            ListItem item = items.get(i);
            // This repeats the column arithmetic of draw using lastWidth, so click areas match
            // what was last drawn. Gap pixels, such as x = 149 in the 300 px example, hit no
            // child. The x coordinate passed to a child is relative to its own column.
            int w = lastWidth / items.size() - space;
            if (i == items.size() - 1)
                w = lastWidth - tx;
            if (x >= tx && x < tx + w)
                item.onClick(x - tx, y);
            tx += w + space;
        }
    }
}
