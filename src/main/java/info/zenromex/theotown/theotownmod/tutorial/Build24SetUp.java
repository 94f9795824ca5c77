/*
 * Marks the rating flag and allows only the rating button, whose press runs runNextStage. If a
 * CityInfoStage is on top of the game stack, a close-only filter replaces the rating one.
 */
package info.zenromex.theotown.theotownmod.tutorial;

import info.zenromex.theotown.theotownmod.stages.CityInfoStage;

public final class Build24SetUp implements Runnable {
    final Tutorial tutorial;
    final Runnable runNextStage;

    public Build24SetUp(Tutorial tutorial, Runnable runNextStage) {
        this.tutorial = tutorial;
        this.runNextStage = runNextStage;
    }

    @Override
    public void run() {
        Tutorial.mark(Tutorial.FLAG_RATING);
        TutorialButtonFilter buttonFilter = new TutorialButtonFilter();
        buttonFilter.addButton("cmdRating", true, runNextStage);
        tutorial.gui.setFilter(buttonFilter);
        if (tutorial.gameStack.peek() instanceof CityInfoStage) {
            TutorialButtonFilter closeOnlyFilter = new TutorialButtonFilter();
            closeOnlyFilter.addButton("cmdClose", true, null);
            tutorial.gui.setFilter(closeOnlyFilter);
        }
    }
}
