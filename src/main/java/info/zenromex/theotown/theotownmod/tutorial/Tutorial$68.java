package info.zenromex.theotown.theotownmod.tutorial;

public final class Tutorial$68 implements Runnable {
    final Tutorial tutorial;
    final Runnable runNextStage;

    public Tutorial$68(Tutorial tutorial, Runnable runNextStage) {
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
