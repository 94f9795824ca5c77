/*
 * Marks a flag and installs a one-button filter. Unlike Build24SetUp it skips the city info screen
 * check, so cmdRank stays listed even with that screen on top.
 */
package info.zenromex.theotown.theotownmod.tutorial;

public final class Build34SetUp implements Runnable {
    final Tutorial tutorial;
    final Runnable runNextStage;

    public Build34SetUp(Tutorial tutorial, Runnable runNextStage) {
        this.tutorial = tutorial;
        this.runNextStage = runNextStage;
    }

    @Override
    public void run() {
        // Marks the rank flag. Pressing cmdRank runs runNextStage.
        Tutorial.mark(Tutorial.FLAG_RANK);
        TutorialButtonFilter buttonFilter = new TutorialButtonFilter();
        buttonFilter.addButton("cmdRank", true, runNextStage);
        tutorial.gui.setFilter(buttonFilter);
    }
}
