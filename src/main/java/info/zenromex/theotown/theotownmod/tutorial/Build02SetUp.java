/*
 * Sets up the road stage by adding three runs of tiles near 40, 20 to the tutorial build mask,
 * arming a road condition and allowing only the transport and road buttons.
 */
package info.zenromex.theotown.theotownmod.tutorial;

public final class Build02SetUp implements Runnable {
    final Tutorial tutorial;
    final Runnable runNextStage;

    public Build02SetUp(Tutorial tutorial, Runnable runNextStage) {
        this.tutorial = tutorial;
        this.runNextStage = runNextStage;
    }

    @Override
    public void run() {
        tutorial.tutorialBuildMask.addTiles(40, 20, 8, 1);
        tutorial.tutorialBuildMask.addTiles(40, 25, 8, 1);
        tutorial.tutorialBuildMask.addTiles(40, 21, 1, 4);
        // RoadCondition is an inner class of the build mask, so it is created through that same
        // mask instance; setCondition runs runNextStage once the condition is met.
        tutorial.tutorialBuildMask.setCondition(tutorial.tutorialBuildMask.new RoadCondition(), runNextStage);
        TutorialButtonFilter buttonFilter = new TutorialButtonFilter();
        buttonFilter.addButton("cmdTransportCollector", true, null);
        buttonFilter.addButton("cmdSelectableSelect$road00", true, null);
        tutorial.gui.setFilter(buttonFilter);
    }
}
