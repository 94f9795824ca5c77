/*
 * Marks the demand flag and allows only the RCI button. Its third addButton argument,
 * runNextStage, is the callback for that button, while other setups pass null there.
 */
package info.zenromex.theotown.theotownmod.tutorial;

public final class Build12SetUp implements Runnable {
    final Tutorial tutorial;
    final Runnable runNextStage;

    public Build12SetUp(Tutorial tutorial, Runnable runNextStage) {
        this.tutorial = tutorial;
        this.runNextStage = runNextStage;
    }

    @Override
    public void run() {
        Tutorial.mark(Tutorial.FLAG_DEMAND);
        TutorialButtonFilter buttonFilter = new TutorialButtonFilter();
        buttonFilter.addButton("cmdRCI", true, runNextStage);
        tutorial.gui.setFilter(buttonFilter);
    }
}
