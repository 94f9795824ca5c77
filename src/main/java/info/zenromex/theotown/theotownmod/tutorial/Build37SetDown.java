/*
 * Set-down step of a building stage: applies the city's default tool in place of the tool the
 * stage used.
 */
package info.zenromex.theotown.theotownmod.tutorial;

public final class Build37SetDown implements Runnable {
    final Tutorial tutorial;

    public Build37SetDown(Tutorial tutorial) {
        this.tutorial = tutorial;
    }

    @Override
    public void run() {
        tutorial.city.applyComponent(tutorial.city.defaultTool);
    }
}
