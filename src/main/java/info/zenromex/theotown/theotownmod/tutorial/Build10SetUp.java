/*
 * Sets up the pipe stage by adding two runs of tiles, from 46, 20 and from 41, 23, to the build
 * mask. It arms a Build10PipeCondition, built from this setup, that starts runNextStage, and
 * allows only the water and pipe buttons.
 */
package info.zenromex.theotown.theotownmod.tutorial;

public final class Build10SetUp implements Runnable {
    final Tutorial tutorial;
    final Runnable runNextStage;

    public Build10SetUp(Tutorial tutorial, Runnable runNextStage) {
        this.tutorial = tutorial;
        this.runNextStage = runNextStage;
    }

    @Override
    public void run() {
        tutorial.tutorialBuildMask.addTiles(46, 20, 1, 35);
        tutorial.tutorialBuildMask.addTiles(41, 23, 10, 1);
        tutorial.tutorialBuildMask.setCondition(new Build10PipeCondition(this), runNextStage);
        TutorialButtonFilter buttonFilter = new TutorialButtonFilter();
        buttonFilter.addButton("cmdWaterCollector", true, null);
        buttonFilter.addButton("cmdSelectableSelect$pipe00", true, null);
        tutorial.gui.setFilter(buttonFilter);
    }
}
