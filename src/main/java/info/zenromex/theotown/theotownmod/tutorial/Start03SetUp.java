/*
 * Set-up step whose run does nothing, so the stage begins unchanged.
 */
package info.zenromex.theotown.theotownmod.tutorial;

public final class Start03SetUp implements Runnable {
    final Tutorial tutorial;

    public Start03SetUp(Tutorial tutorial) {
        this.tutorial = tutorial;
    }

    @Override
    public void run() {
    }
}
