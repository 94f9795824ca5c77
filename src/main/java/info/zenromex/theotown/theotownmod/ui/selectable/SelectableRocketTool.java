/*
 * Rocket launch entry tied to the rocket launcher building draft. It carries a bare Draft that
 * only copies the launcher's id, it costs nothing, and it always reports a requirement. It is
 * unlocked while at least one launcher building exists. Selecting it gathers the launcher
 * buildings into a RocketAimTool and applies that tool.
 */
package info.zenromex.theotown.theotownmod.ui.selectable;

import info.zenromex.theotown.theotownmod.draft.BuildingDraft;
import info.zenromex.theotown.theotownmod.draft.Draft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.tools.RocketAimTool;
import info.zenromex.theotown.theotownmod.util.DraftLocalizer;
import info.zenromex.theotown.theotownmod.util.SafeListAccessor;

public final class SelectableRocketTool extends SelectableDraft {

    /**
     * Looked up in Drafts.ALL each time an instance is created. The constructor reads its id, so
     * that entry has to exist by then.
     */
    private BuildingDraft launcherDraft = (BuildingDraft) Drafts.ALL.get("$mltry_rocketlauncher00");
    private Draft draft = new Draft();

    public SelectableRocketTool (City city) {
        super(city);
        draft.id = launcherDraft.id;
    }

    @Override
    public final Draft getDraft() {
        return draft;
    }

    @Override
    protected final int getPreviewFrame() {
        return Resources.ICON_ROCKETAIMTOOL;
    }

    @Override
    public final int getPrice() {
        return 0;
    }

    @Override
    public final int getSelectIcon() {
        return Resources.ICON_RED_BUTTON;
    }

    @Override
    public final String getSelectText() {
        return new DraftLocalizer(city.translator).getTitle("launch_rocket");
    }

    /**
     * Always true, so availability depends on the launcher check in isUnlocked.
     */
    @Override
    public final boolean hasRequirement() {
        return true;
    }

    @Override
    public final boolean isUnlocked() {
        return !city.buildings.getBuildingsOfDraft(launcherDraft).isEmpty();
    }

    @Override
    public final void select() {
        super.select();
        RocketAimTool tool = new RocketAimTool();
        // Every launcher building currently in the city is registered with the aim tool before the
        // tool is applied.
        for (Building building : new SafeListAccessor<>(city.buildings.getBuildingsOfDraft(launcherDraft))) {
            tool.addLauncher(building);
        }
        city.applyComponent(tool);
    }

}
