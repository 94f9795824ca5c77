package info.zenromex.theotown.theotownmod.tutorial;

import info.zenromex.theotown.theotownmod.Analytics;

public final class Tutorial$5 implements Runnable {
    final Tutorial tutorial;

    public Tutorial$5(Tutorial tutorial) {
        this.tutorial = tutorial;
    }

    @Override
    public void run() {
        // Logs this answer before advancing. Tutorial$4 logs the other answer.
        Analytics.instance.logEvent("Tutorial", "Not lovely place", "");
        tutorial.setStageDown();
        tutorial.currentStage++;
        tutorial.setStageUp();
    }
}
