package info.zenromex.theotown.theotownmod.tutorial;

import info.zenromex.theotown.theotownmod.Analytics;

public final class Tutorial$4 implements Runnable {
    final Tutorial tutorial;

    public Tutorial$4(Tutorial tutorial) {
        this.tutorial = tutorial;
    }

    @Override
    public void run() {
        // Logs this answer before advancing. Tutorial$5 logs the other answer and advances the
        // same way.
        Analytics.instance.logEvent("Tutorial", "Lovely place", "");
        tutorial.setStageDown();
        tutorial.currentStage++;
        tutorial.setStageUp();
    }
}
