package info.zenromex.theotown.theotownmod.tutorial;

public final class Tutorial$15 implements Runnable {
    final Tutorial tutorial;

    public Tutorial$15(Tutorial tutorial) {
        this.tutorial = tutorial;
    }

    @Override
    public void run() {
        // Returns the city to its default tool.
        tutorial.city.applyComponent(tutorial.city.defaultTool);
    }
}
