/*
 * Prepares the present stage: sets the present flag and lets only three buttons be clicked, of
 * which only the present button is marked and advances the tutorial.
 */
package info.zenromex.theotown.theotownmod.tutorial;

import info.zenromex.theotown.theotownmod.GameHandler;

public final class Present00SetUp implements Runnable {
    final Tutorial tutorial;
    final Runnable runNextStage;

    public Present00SetUp(Tutorial tutorial, Runnable runNextStage) {
        this.tutorial = tutorial;
        this.runNextStage = runNextStage;
    }

    @Override
    public void run() {
        Tutorial.mark(Tutorial.FLAG_PRESENT);
        TutorialButtonFilter buttonFilter = new TutorialButtonFilter();
        buttonFilter.addButton("cmdViewMarkerCollector", false, null);
        buttonFilter.addButton("cmdAlertCollector", false, null);
        // Through the filter, runNextStage runs just before the present button's own click
        // handler.
        buttonFilter.addButton("cmdPresent", true, runNextStage);
        tutorial.gui.setFilter(buttonFilter);
        GameHandler.getInstance().lastReward = 0L;
    }
}
