package info.zenromex.theotown.theotownmod.tutorial;

public final class Tutorial$59 implements Runnable {
    final Tutorial tutorial;
    final Runnable runNextStage;

    public Tutorial$59(Tutorial tutorial, Runnable runNextStage) {
        this.tutorial = tutorial;
        this.runNextStage = runNextStage;
    }

    @Override
    public void run() {
        // Marks the money flag. cmdBudget is the only button let through, and it carries
        // runNextStage.
        Tutorial.mark(Tutorial.FLAG_MONEY);
        TutorialButtonFilter buttonFilter = new TutorialButtonFilter();
        buttonFilter.addButton("cmdBudget", true, runNextStage);
        tutorial.gui.setFilter(buttonFilter);
    }
}
