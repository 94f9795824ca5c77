/*
 * Sets up the park stage. It allows only the park, park01 and build tool buttons, and adds tiles
 * from 48, 17 to the build mask with a Build32BuildingCondition that starts runNextStage. It then
 * focuses on 48, 17 at scale 1.
 */
package info.zenromex.theotown.theotownmod.tutorial;

import info.zenromex.theotown.theotownmod.stages.CityInfoStage;

public final class Build32SetUp implements Runnable {
    final Tutorial tutorial;
    final Runnable runNextStage;

    public Build32SetUp(Tutorial tutorial, Runnable runNextStage) {
        this.tutorial = tutorial;
        this.runNextStage = runNextStage;
    }

    @Override
    public void run() {
        TutorialButtonFilter buttonFilter = new TutorialButtonFilter();
        buttonFilter.addButton("cmdParkCollector", true, null);
        buttonFilter.addButton("cmdSelectableSelect$park01", true, null);
        buttonFilter.addButton("cmdBuildTool", true, null);
        tutorial.gui.setFilter(buttonFilter);
        tutorial.tutorialBuildMask.addTiles(48, 17, 1, 3);
        tutorial.tutorialBuildMask.setCondition(new Build32BuildingCondition(this), runNextStage);
        tutorial.focusX = 48;
        tutorial.focusY = 17;
        tutorial.focusScale = 1f;
        tutorial.focusActive = true;
        // Checked last, so a CityInfoStage on top of the game stack swaps the park filter for a
        // close-only one. The build mask, condition and focus set above still apply.
        if (tutorial.gameStack.peek() instanceof CityInfoStage) {
            TutorialButtonFilter closeOnlyFilter = new TutorialButtonFilter();
            closeOnlyFilter.addButton("cmdClose", true, null);
            tutorial.gui.setFilter(closeOnlyFilter);
        }
    }
}
