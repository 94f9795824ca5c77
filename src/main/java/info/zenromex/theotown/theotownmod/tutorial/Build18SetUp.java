/*
 * Only when a CityInfoStage is on top of the game stack does this limit the GUI to the close
 * button; otherwise the current filter is left unchanged.
 */
package info.zenromex.theotown.theotownmod.tutorial;

import info.zenromex.theotown.theotownmod.stages.CityInfoStage;

public final class Build18SetUp implements Runnable {
    final Tutorial tutorial;

    public Build18SetUp(Tutorial tutorial) {
        this.tutorial = tutorial;
    }

    @Override
    public void run() {
        if (tutorial.gameStack.peek() instanceof CityInfoStage) {
            TutorialButtonFilter buttonFilter = new TutorialButtonFilter();
            buttonFilter.addButton("cmdClose", true, null);
            tutorial.gui.setFilter(buttonFilter);
        }
    }
}
