package info.zenromex.theotown.theotownmod.tutorial;

import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;
import info.zenromex.theotown.theotownmod.stapel2d.gui.GadgetFilter;
import info.zenromex.theotown.theotownmod.stapel2d.gui.ListItem;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Set on the tutorial's gui for one stage: only gadgets whose id was added can be clicked. Marked
 * ones get the tutorial mark frame, the others the unmark frame.
 */
public final class TutorialButtonFilter implements GadgetFilter {
    /**
     * Runnable per allowed id; it may be null.
     */
    private final Map<String, Runnable> buttons = new HashMap<>();
    private final Set<String> markedButtons = new HashSet<>();

    /**
     * onClick runs just before the gadget's own onClick, for example to move on to the next stage.
     */
    public void addButton(String id, boolean marked, Runnable onClick) {
        buttons.put(id, onClick);
        if (marked) {
            markedButtons.add(id);
        }
    }

    @Override
    public void afterDrawing(Gadget caller, int absoluteX, int absoluteY) {
        if (caller.id == null || !buttons.containsKey(caller.id)) {
            return;
        }
        Engine engine = caller.getSkin().engine;
        engine.setColor(Colors.WHITE);
        engine.drawNinePatch(Resources.IMAGE_WORLD, absoluteX + caller.getX(), absoluteY + caller.getY(),
                caller.getWidth(), caller.getHeight(),
                markedButtons.contains(caller.id) ? Resources.NP_TUTORIAL_MARK : Resources.NP_TUTORIAL_UNMARK);
    }

    @Override
    public void afterDrawingItem(Gadget caller, boolean selected, ListItem item, int absoluteX, int absoluteY) {
    }

    @Override
    public boolean allowClick(Gadget caller) {
        return caller.id != null && buttons.containsKey(caller.id);
    }

    @Override
    public void onClick(Gadget caller) {
        Runnable onClick = buttons.get(caller.id);
        if (onClick != null) {
            onClick.run();
        }
    }
}
