/*
 * Hides the minimap through Settings.showMinimap, marks the map flag and allows only the minimap
 * button, whose press runs runNextStage. If a CityInfoStage is on top of the game stack, a
 * close-only filter replaces that one, so the minimap button is not allowed while it is shown.
 */
package info.zenromex.theotown.theotownmod.tutorial;

import info.zenromex.theotown.theotownmod.resources.Settings;
import info.zenromex.theotown.theotownmod.stages.CityInfoStage;

public final class Build20SetUp implements Runnable {
    final Tutorial tutorial;
    final Runnable runNextStage;

    public Build20SetUp(Tutorial tutorial, Runnable runNextStage) {
        this.tutorial = tutorial;
        this.runNextStage = runNextStage;
    }

    @Override
    public void run() {
        Settings.showMinimap = false;
        Tutorial.mark(Tutorial.FLAG_MAP);
        TutorialButtonFilter buttonFilter = new TutorialButtonFilter();
        buttonFilter.addButton("cmdMinimap", true, runNextStage);
        tutorial.gui.setFilter(buttonFilter);
        if (tutorial.gameStack.peek() instanceof CityInfoStage) {
            TutorialButtonFilter closeOnlyFilter = new TutorialButtonFilter();
            closeOnlyFilter.addButton("cmdClose", true, null);
            tutorial.gui.setFilter(closeOnlyFilter);
        }
    }
}
