/*
 * Points the tutorial focus at 47, 53 with scale 1 and switches the focus on each time it is run.
 */
package info.zenromex.theotown.theotownmod.tutorial;

public final class Build00SetUp implements Runnable {
    final Tutorial tutorial;

    public Build00SetUp(Tutorial tutorial) {
        this.tutorial = tutorial;
    }

    @Override
    public void run() {
        tutorial.focusX = 47;
        tutorial.focusY = 53;
        tutorial.focusScale = 1f;
        tutorial.focusActive = true;
    }
}
