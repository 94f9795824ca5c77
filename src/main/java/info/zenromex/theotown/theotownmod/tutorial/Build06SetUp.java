/*
 * Focuses back on 47, 53 and stops the date with speed 0. Only when a CityInfoStage is on top of
 * the game stack is the GUI limited to the close button.
 */
package info.zenromex.theotown.theotownmod.tutorial;

import info.zenromex.theotown.theotownmod.stages.CityInfoStage;

public final class Build06SetUp implements Runnable {
    final Tutorial tutorial;

    public Build06SetUp(Tutorial tutorial) {
        this.tutorial = tutorial;
    }

    @Override
    public void run() {
        tutorial.focusX = 47;
        tutorial.focusY = 53;
        tutorial.focusScale = 1f;
        tutorial.focusActive = true;
        tutorial.date.speed = 0;
        if (tutorial.gameStack.peek() instanceof CityInfoStage) {
            TutorialButtonFilter buttonFilter = new TutorialButtonFilter();
            buttonFilter.addButton("cmdClose", true, null);
            tutorial.gui.setFilter(buttonFilter);
        }
    }
}
