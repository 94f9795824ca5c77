/*
 * Sets up the solar panel stage. It focuses on tile 47, 53 at scale 1 and adds a block of tiles at
 * 44, 48 to the build mask. It allows only the energy, solar panel and build tool buttons, and
 * arms no condition.
 */
package info.zenromex.theotown.theotownmod.tutorial;

public final class Build04SetUp implements Runnable {
    final Tutorial tutorial;

    public Build04SetUp(Tutorial tutorial) {
        this.tutorial = tutorial;
    }

    @Override
    public void run() {
        tutorial.focusX = 47;
        tutorial.focusY = 53;
        tutorial.focusScale = 1f;
        tutorial.focusActive = true;
        tutorial.tutorialBuildMask.addTiles(44, 48, 3, 3);
        TutorialButtonFilter buttonFilter = new TutorialButtonFilter();
        buttonFilter.addButton("cmdEnergyCollector", true, null);
        buttonFilter.addButton("cmdSelectableSelect$solarpanels00", true, null);
        buttonFilter.addButton("cmdBuildTool", true, null);
        tutorial.gui.setFilter(buttonFilter);
    }
}
