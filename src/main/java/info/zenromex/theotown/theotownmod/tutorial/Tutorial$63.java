package info.zenromex.theotown.theotownmod.tutorial;

public final class Tutorial$63 implements Runnable {
    final Tutorial tutorial;

    public Tutorial$63(Tutorial tutorial) {
        this.tutorial = tutorial;
    }

    @Override
    public void run() {
        // Returns the city to its default tool.
        tutorial.city.applyComponent(tutorial.city.defaultTool);
    }
}
