package info.zenromex.theotown.theotownmod.tutorial;

import info.zenromex.theotown.theotownmod.Analytics;

public final class Start00Ok implements Runnable {
    final Tutorial tutorial;

    public Start00Ok(Tutorial tutorial) {
        this.tutorial = tutorial;
    }

    @Override
    public void run() {
        // Logs this answer before advancing. Start00Cancel logs the other answer and advances the
        // same way.
        Analytics.instance.logEvent("Tutorial", "Lovely place", "");
        tutorial.setStageDown();
        tutorial.currentStage++;
        tutorial.setStageUp();
    }
}
