/*
 * Advances only when the date speed is 1 or 3. For example, speed 0 or 2 keeps this stage, while
 * switching to 3 moves on.
 */
package info.zenromex.theotown.theotownmod.tutorial;

public final class Build26Update implements Runnable {
    final Tutorial tutorial;

    public Build26Update(Tutorial tutorial) {
        this.tutorial = tutorial;
    }

    @Override
    public void run() {
        if (tutorial.date.speed == 1 || tutorial.date.speed == 3) {
            tutorial.setStageDown();
            tutorial.currentStage++;
            tutorial.setStageUp();
        }
    }
}
