/*
 * Switches the city back to its default tool by passing city.defaultTool to applyComponent when
 * the stage is left.
 */
package info.zenromex.theotown.theotownmod.tutorial;

public final class Build08SetDown implements Runnable {
    final Tutorial tutorial;

    public Build08SetDown(Tutorial tutorial) {
        this.tutorial = tutorial;
    }

    @Override
    public void run() {
        tutorial.city.applyComponent(tutorial.city.defaultTool);
    }
}
