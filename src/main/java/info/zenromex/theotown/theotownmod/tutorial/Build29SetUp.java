/*
 * Marks the money flag and allows only the budget button, whose press runs runNextStage. Unlike
 * Build24SetUp, it does not check for a CityInfoStage on top of the game stack.
 */
package info.zenromex.theotown.theotownmod.tutorial;

public final class Build29SetUp implements Runnable {
    final Tutorial tutorial;
    final Runnable runNextStage;

    public Build29SetUp(Tutorial tutorial, Runnable runNextStage) {
        this.tutorial = tutorial;
        this.runNextStage = runNextStage;
    }

    @Override
    public void run() {
        Tutorial.mark(Tutorial.FLAG_MONEY);
        TutorialButtonFilter buttonFilter = new TutorialButtonFilter();
        buttonFilter.addButton("cmdBudget", true, runNextStage);
        tutorial.gui.setFilter(buttonFilter);
    }
}
