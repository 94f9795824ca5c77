package info.zenromex.theotown.theotownmod.tutorial;

public final class Tutorial$14 implements Runnable {
    final Tutorial tutorial;
    final Runnable runNextStage;

    public Tutorial$14(Tutorial tutorial, Runnable runNextStage) {
        this.tutorial = tutorial;
        this.runNextStage = runNextStage;
    }

    @Override
    public void run() {
        // Two rows at y 20 and y 25, plus a column at x 40 between them.
        tutorial.tutorialBuildMask.addTiles(40, 20, 8, 1);
        tutorial.tutorialBuildMask.addTiles(40, 25, 8, 1);
        tutorial.tutorialBuildMask.addTiles(40, 21, 1, 4);
        // Advances when the RoadCondition holds. Only the transport menu and the road00 button are
        // let through.
        tutorial.tutorialBuildMask.setCondition(tutorial.tutorialBuildMask.new RoadCondition(), runNextStage);
        TutorialButtonFilter buttonFilter = new TutorialButtonFilter();
        buttonFilter.addButton("cmdTransportCollector", true, null);
        buttonFilter.addButton("cmdSelectableSelect$road00", true, null);
        tutorial.gui.setFilter(buttonFilter);
    }
}
