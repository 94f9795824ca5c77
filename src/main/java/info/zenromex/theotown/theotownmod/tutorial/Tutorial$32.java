package info.zenromex.theotown.theotownmod.tutorial;

public final class Tutorial$32 implements Runnable {
    final Tutorial tutorial;

    public Tutorial$32(Tutorial tutorial) {
        this.tutorial = tutorial;
    }

    @Override
    public void run() {
        // Requires user_building to be set by an earlier stage. Advances once its construction is
        // finished.
        if (!tutorial.user_building.inConstruction()) {
            tutorial.setStageDown();
            tutorial.currentStage++;
            tutorial.setStageUp();
        }
    }
}
