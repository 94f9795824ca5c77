/*
 * Marks the date flag and, only if a CityInfoStage is on top of the game stack, limits the GUI to
 * the close button. No next-stage callback is set here; Build26Update advances instead.
 */
package info.zenromex.theotown.theotownmod.tutorial;

import info.zenromex.theotown.theotownmod.stages.CityInfoStage;

public final class Build26SetUp implements Runnable {
    final Tutorial tutorial;

    public Build26SetUp(Tutorial tutorial) {
        this.tutorial = tutorial;
    }

    @Override
    public void run() {
        Tutorial.mark(Tutorial.FLAG_DATE);
        if (tutorial.gameStack.peek() instanceof CityInfoStage) {
            TutorialButtonFilter buttonFilter = new TutorialButtonFilter();
            buttonFilter.addButton("cmdClose", true, null);
            tutorial.gui.setFilter(buttonFilter);
        }
    }
}
