/*
 * Sets up the wire stage. It focuses on 47, 40 at scale 1 and adds a run of tiles from 45, 27 to
 * the build mask. It arms a Build05WireCondition, built from this setup, that starts runNextStage,
 * and allows only the energy and wire buttons.
 */
package info.zenromex.theotown.theotownmod.tutorial;

public final class Build05SetUp implements Runnable {
    final Tutorial tutorial;
    final Runnable runNextStage;

    public Build05SetUp(Tutorial tutorial, Runnable runNextStage) {
        this.tutorial = tutorial;
        this.runNextStage = runNextStage;
    }

    @Override
    public void run() {
        tutorial.focusX = 47;
        tutorial.focusY = 40;
        tutorial.focusScale = 1f;
        tutorial.focusActive = true;
        tutorial.tutorialBuildMask.addTiles(45, 27, 1, 20);
        tutorial.tutorialBuildMask.setCondition(new Build05WireCondition(this), runNextStage);
        TutorialButtonFilter buttonFilter = new TutorialButtonFilter();
        buttonFilter.addButton("cmdEnergyCollector", true, null);
        buttonFilter.addButton("cmdSelectableSelect$wire00", true, null);
        tutorial.gui.setFilter(buttonFilter);
    }
}
