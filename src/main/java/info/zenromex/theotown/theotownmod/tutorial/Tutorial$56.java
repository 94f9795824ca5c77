package info.zenromex.theotown.theotownmod.tutorial;

public final class Tutorial$56 implements Runnable {
    final Tutorial tutorial;

    public Tutorial$56(Tutorial tutorial) {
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
