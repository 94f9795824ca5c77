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
 * Set on the tutorial's gui for one stage: a gadget with an id can be clicked only if it is, or
 * holds (findChildWithId, so a tool selector with its panel), a gadget whose id was added. Gadgets
 * without an id, like the notification bar's buttons, stay clickable. The way to a marked id gets
 * the tutorial mark frame, the way to the others the unmark frame.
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

    /**
     * The added id that caller is or holds, marked ones first; null if none.
     */
    private String findButton(Gadget caller) {
        String found = null;
        for (String id : buttons.keySet()) {
            if (caller.findChildWithId(id) != null) {
                if (markedButtons.contains(id)) {
                    return id;
                }
                found = id;
            }
        }
        return found;
    }

    @Override
    public void afterDrawing(Gadget caller, int absoluteX, int absoluteY) {
        String button = caller.id == null ? null : findButton(caller);
        if (button == null) {
            return;
        }
        Engine engine = caller.getSkin().engine;
        engine.setColor(Colors.WHITE);
        engine.drawNinePatch(Resources.IMAGE_WORLD, absoluteX + caller.getX(), absoluteY + caller.getY(),
                caller.getWidth(), caller.getHeight(),
                markedButtons.contains(button) ? Resources.NP_TUTORIAL_MARK : Resources.NP_TUTORIAL_UNMARK);
    }

    @Override
    public void afterDrawingItem(Gadget caller, boolean selected, ListItem item, int absoluteX, int absoluteY) {
    }

    @Override
    public boolean allowClick(Gadget caller) {
        return caller.id == null || findButton(caller) != null;
    }

    @Override
    public void onClick(Gadget caller) {
        Runnable onClick = buttons.get(caller.id);
        if (onClick != null) {
            onClick.run();
        }
    }
}
