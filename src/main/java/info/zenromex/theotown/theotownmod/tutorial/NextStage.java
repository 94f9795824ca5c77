/*
 * Advances the tutorial one stage: tears down the current stage, increments currentStage, then
 * sets up the new one.
 */
package info.zenromex.theotown.theotownmod.tutorial;

public final class NextStage implements Runnable {
    final Tutorial tutorial;

    public NextStage(Tutorial tutorial) {
        this.tutorial = tutorial;
    }

    @Override
    public void run() {
        tutorial.setStageDown();
        tutorial.currentStage++;
        tutorial.setStageUp();
    }
}
