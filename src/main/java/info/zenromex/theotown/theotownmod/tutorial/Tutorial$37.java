package info.zenromex.theotown.theotownmod.tutorial;

public final class Tutorial$37 implements Runnable {
    final Tutorial tutorial;

    public Tutorial$37(Tutorial tutorial) {
        this.tutorial = tutorial;
    }

    @Override
    public void run() {
        // Installs a filter with no buttons added. Tutorial$40 instead sets null.
        TutorialButtonFilter buttonFilter = new TutorialButtonFilter();
        tutorial.gui.setFilter(buttonFilter);
    }
}
