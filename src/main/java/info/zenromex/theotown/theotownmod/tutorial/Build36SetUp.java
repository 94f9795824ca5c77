/*
 * Attaches runNextStage to a collector button, whereas the collector buttons in Build10SetUp,
 * Build32SetUp and Build33SetUp get null. It makes no screen check and does no build mask work.
 */
package info.zenromex.theotown.theotownmod.tutorial;

public final class Build36SetUp implements Runnable {
    final Tutorial tutorial;
    final Runnable runNextStage;

    public Build36SetUp(Tutorial tutorial, Runnable runNextStage) {
        this.tutorial = tutorial;
        this.runNextStage = runNextStage;
    }

    @Override
    public void run() {
        // Marks the alert flag. Pressing cmdAlertCollector runs runNextStage.
        Tutorial.mark(Tutorial.FLAG_ALERT);
        TutorialButtonFilter buttonFilter = new TutorialButtonFilter();
        buttonFilter.addButton("cmdAlertCollector", true, runNextStage);
        tutorial.gui.setFilter(buttonFilter);
    }
}
