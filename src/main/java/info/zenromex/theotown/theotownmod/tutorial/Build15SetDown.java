/*
 * Removes the GUI button filter altogether by setting it to null when this stage is left.
 */
package info.zenromex.theotown.theotownmod.tutorial;

public final class Build15SetDown implements Runnable {
    final Tutorial tutorial;

    public Build15SetDown(Tutorial tutorial) {
        this.tutorial = tutorial;
    }

    @Override
    public void run() {
        tutorial.gui.setFilter(null);
    }
}
