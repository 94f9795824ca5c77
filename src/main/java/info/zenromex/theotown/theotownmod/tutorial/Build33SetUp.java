/*
 * Prepares the removal stage: sets the remove flag, allows clicks only on the two remove tool
 * buttons, opens one tile on the build mask and centres the camera on it. The mask calls
 * runNextStage once that tile holds no building.
 */
package info.zenromex.theotown.theotownmod.tutorial;

import info.zenromex.theotown.theotownmod.stages.CityInfoStage;

public final class Build33SetUp implements Runnable {
    final Tutorial tutorial;
    final Runnable runNextStage;

    public Build33SetUp(Tutorial tutorial, Runnable runNextStage) {
        this.tutorial = tutorial;
        this.runNextStage = runNextStage;
    }

    @Override
    public void run() {
        Tutorial.mark(Tutorial.FLAG_REMOVE);
        TutorialButtonFilter buttonFilter = new TutorialButtonFilter();
        buttonFilter.addButton("cmdRemoveCollector", true, null);
        buttonFilter.addButton("cmdSelectableSelect$Remove$All", true, null);
        tutorial.gui.setFilter(buttonFilter);
        // Only tile 48,17 is open; it is one of the park tiles from Build32SetUp. Clearing it
        // advances.
        tutorial.tutorialBuildMask.addTile(48, 17);
        tutorial.tutorialBuildMask.setCondition(new Build33ClearedCondition(this), runNextStage);
        // With a city info stage on top, this filter replaces the remove one, so only its close
        // button can be clicked.
        if (tutorial.gameStack.peek() instanceof CityInfoStage) {
            TutorialButtonFilter closeOnlyFilter = new TutorialButtonFilter();
            closeOnlyFilter.addButton("cmdClose", true, null);
            tutorial.gui.setFilter(closeOnlyFilter);
        }
        tutorial.focusX = 48;
        tutorial.focusY = 17;
        // Scale 2 zooms closer than the scale 1 used in Build32SetUp.
        tutorial.focusScale = 2f;
        tutorial.focusActive = true;
    }
}
