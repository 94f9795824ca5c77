/*
 * Stage setup that narrows the tutorial gui to the two collector buttons and leaves the advance to
 * a runnable handed in by the caller.
 */
package info.zenromex.theotown.theotownmod.tutorial;

public final class Build37SetUp implements Runnable {
    final Tutorial tutorial;
    final Runnable runNextStage;

    public Build37SetUp(Tutorial tutorial, Runnable runNextStage) {
        this.tutorial = tutorial;
        this.runNextStage = runNextStage;
    }

    @Override
    public void run() {
        // Marks the view flag. cmdViewMarkerCollector advances; cmdAlertCollector is listed with
        // false and no runnable.
        Tutorial.mark(Tutorial.FLAG_VIEW);
        TutorialButtonFilter buttonFilter = new TutorialButtonFilter();
        // The filter's onClick runs runNextStage just before the button's own onClick.
        buttonFilter.addButton("cmdViewMarkerCollector", true, runNextStage);
        buttonFilter.addButton("cmdAlertCollector", false, null);
        // From here on, any gadget with an id that is not, or does not hold, one of these two
        // refuses clicks.
        tutorial.gui.setFilter(buttonFilter);
    }
}
