/*
 * Ties advancing to cmdClose alone. Unlike Build22SetUp, it makes no check for the city info
 * screen, so this filter is installed whatever stage is on top.
 */
package info.zenromex.theotown.theotownmod.tutorial;

public final class Build23SetUp implements Runnable {
    final Tutorial tutorial;
    final Runnable runNextStage;

    public Build23SetUp(Tutorial tutorial, Runnable runNextStage) {
        this.tutorial = tutorial;
        this.runNextStage = runNextStage;
    }

    @Override
    public void run() {
        // Only cmdClose is listed, and it carries runNextStage.
        TutorialButtonFilter buttonFilter = new TutorialButtonFilter();
        buttonFilter.addButton("cmdClose", true, runNextStage);
        tutorial.gui.setFilter(buttonFilter);
    }
}
