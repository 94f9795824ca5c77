/*
 * Handles the negative answer to the tutorial's first question: it logs the answer, then moves on
 * with the same three steps as NextStage.run.
 */
package info.zenromex.theotown.theotownmod.tutorial;

import info.zenromex.theotown.theotownmod.Analytics;

public final class Start00Cancel implements Runnable {
    final Tutorial tutorial;

    public Start00Cancel(Tutorial tutorial) {
        this.tutorial = tutorial;
    }

    @Override
    public void run() {
        // Logs this answer before advancing. Start00Ok logs the other answer.
        Analytics.instance.logEvent("Tutorial", "Not lovely place", "");
        tutorial.setStageDown();
        tutorial.currentStage++;
        tutorial.setStageUp();
    }
}
