/*
 * Shaped like Build29SetUp but marks no flag. It neither touches the build mask nor checks which
 * stage is on top of the game stack.
 */
package info.zenromex.theotown.theotownmod.tutorial;

public final class Build30SetUp implements Runnable {
    final Tutorial tutorial;
    final Runnable runNextStage;

    public Build30SetUp(Tutorial tutorial, Runnable runNextStage) {
        this.tutorial = tutorial;
        this.runNextStage = runNextStage;
    }

    @Override
    public void run() {
        // Only cmdLoan is listed, and it carries runNextStage.
        TutorialButtonFilter buttonFilter = new TutorialButtonFilter();
        buttonFilter.addButton("cmdLoan", true, runNextStage);
        tutorial.gui.setFilter(buttonFilter);
    }
}
