package info.zenromex.theotown.theotownmod.tutorial;

public final class Tutorial$11 implements Runnable {
    final Tutorial tutorial;

    public Tutorial$11(Tutorial tutorial) {
        this.tutorial = tutorial;
    }

    @Override
    public void run() {
        // For the stage's first second, steers the camera toward tile 47,53 at scale 1.
        tutorial.focusX = 47;
        tutorial.focusY = 53;
        tutorial.focusScale = 1f;
        tutorial.focusActive = true;
    }
}
