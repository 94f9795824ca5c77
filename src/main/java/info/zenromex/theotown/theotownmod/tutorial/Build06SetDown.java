/*
 * Restarts the date that Build06SetUp stopped by setting its speed to 0, using the same speed
 * Build01SetUp sets.
 */
package info.zenromex.theotown.theotownmod.tutorial;

public final class Build06SetDown implements Runnable {
    final Tutorial tutorial;

    public Build06SetDown(Tutorial tutorial) {
        this.tutorial = tutorial;
    }

    @Override
    public void run() {
        // Sets the date speed back to 2.
        tutorial.date.speed = 2;
    }
}
