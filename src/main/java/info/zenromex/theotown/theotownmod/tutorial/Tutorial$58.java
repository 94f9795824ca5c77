package info.zenromex.theotown.theotownmod.tutorial;

public final class Tutorial$58 implements Runnable {
    final Tutorial tutorial;

    public Tutorial$58(Tutorial tutorial) {
        this.tutorial = tutorial;
    }

    @Override
    public void run() {
        // Advances once the date speed is exactly 0.
        if (tutorial.date.speed == 0) {
            tutorial.setStageDown();
            tutorial.currentStage++;
            tutorial.setStageUp();
        }
    }
}
