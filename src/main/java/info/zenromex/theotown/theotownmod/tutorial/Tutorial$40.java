package info.zenromex.theotown.theotownmod.tutorial;

public final class Tutorial$40 implements Runnable {
    final Tutorial tutorial;

    public Tutorial$40(Tutorial tutorial) {
        this.tutorial = tutorial;
    }

    @Override
    public void run() {
        // Drops the filter, just as setStageDown does.
        tutorial.gui.setFilter(null);
    }
}
