/*
 * Contract for a clickable dialog action: it supplies an icon id and a click handler.
 */
package info.zenromex.theotown.theotownmod.stages.tiledialog;

public interface Action {

    int getIcon();

    void onClick();
}
