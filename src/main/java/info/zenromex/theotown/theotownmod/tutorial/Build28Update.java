/*
 * Waits for the date speed to drop to exactly 0, just as Build27Update waits for 2.
 */
package info.zenromex.theotown.theotownmod.tutorial;

public final class Build28Update implements Runnable {
    final Tutorial tutorial;

    public Build28Update(Tutorial tutorial) {
        this.tutorial = tutorial;
    }

    @Override
    public void run() {
        // Advances once the date speed is exactly 0.
        if (tutorial.date.speed == 0) {
            // setStageDown is called while currentStage still holds the old value, and setStageUp
            // once it holds the next.
            tutorial.setStageDown();
            tutorial.currentStage++;
            tutorial.setStageUp();
        }
    }
}
