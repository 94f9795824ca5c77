/*
 * Centres the camera on tile 46,26 at scale 1, opens just that tile to building, and installs a
 * button filter listing the water collector, the watertower00 selection and the build tool.
 */
package info.zenromex.theotown.theotownmod.tutorial;

public final class Build08SetUp implements Runnable {
    final Tutorial tutorial;
    final Runnable runNextStage;

    public Build08SetUp(Tutorial tutorial, Runnable runNextStage) {
        this.tutorial = tutorial;
        this.runNextStage = runNextStage;
    }

    @Override
    public void run() {
        tutorial.focusX = 46;
        tutorial.focusY = 26;
        tutorial.focusScale = 1f;
        tutorial.focusActive = true;
        // Only tile 46,26 is open. The building placed there is captured by the condition before
        // the stage advances.
        tutorial.tutorialBuildMask.addTile(46, 26);
        tutorial.tutorialBuildMask.setCondition(new Build08BuildingCondition(this), runNextStage);
        // None of these buttons carries a runnable, so runNextStage is reached only through the
        // build mask condition.
        TutorialButtonFilter buttonFilter = new TutorialButtonFilter();
        buttonFilter.addButton("cmdWaterCollector", true, null);
        buttonFilter.addButton("cmdSelectableSelect$watertower00", true, null);
        buttonFilter.addButton("cmdBuildTool", true, null);
        tutorial.gui.setFilter(buttonFilter);
    }
}
