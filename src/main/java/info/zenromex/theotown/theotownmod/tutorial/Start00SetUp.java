/*
 * Set-up step that only calls Tutorial.hideAll before the stage begins.
 */
package info.zenromex.theotown.theotownmod.tutorial;

public final class Start00SetUp implements Runnable {
    final Tutorial tutorial;

    public Start00SetUp(Tutorial tutorial) {
        this.tutorial = tutorial;
    }

    @Override
    public void run() {
        Tutorial.hideAll();
    }
}
