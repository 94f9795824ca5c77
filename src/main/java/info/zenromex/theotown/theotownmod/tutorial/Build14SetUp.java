package info.zenromex.theotown.theotownmod.tutorial;

public final class Build14SetUp implements Runnable {
    final Tutorial tutorial;

    public Build14SetUp(Tutorial tutorial) {
        this.tutorial = tutorial;
    }

    @Override
    public void run() {
        // Installs a filter with no buttons added. Build15SetDown instead sets null.
        TutorialButtonFilter buttonFilter = new TutorialButtonFilter();
        tutorial.gui.setFilter(buttonFilter);
    }
}
