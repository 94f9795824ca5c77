/*
 * Moves the tutorial on once the date speed is exactly 2, where Build26Update waited for 1 or 3
 * and Build28Update waits for 0.
 */
package info.zenromex.theotown.theotownmod.tutorial;

public final class Build27Update implements Runnable {
    final Tutorial tutorial;

    public Build27Update(Tutorial tutorial) {
        this.tutorial = tutorial;
    }

    @Override
    public void run() {
        // Advances once the date speed is exactly 2.
        if (tutorial.date.speed == 2) {
            tutorial.setStageDown();
            tutorial.currentStage++;
            tutorial.setStageUp();
        }
    }
}
