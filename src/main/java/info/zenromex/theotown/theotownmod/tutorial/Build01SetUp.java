/*
 * Prepares a tutorial step that focuses 47, 21 at scale 1, adds tiles to the build mask and
 * switches auto roads for zones off. It also sets the date speed to 2 and gives the GUI a button
 * filter naming the zone collector and residential zone buttons.
 */
package info.zenromex.theotown.theotownmod.tutorial;

import info.zenromex.theotown.theotownmod.map.Zone;
import info.zenromex.theotown.theotownmod.resources.Settings;

public final class Build01SetUp implements Runnable {
    final Tutorial tutorial;
    final Runnable runNextStage;

    public Build01SetUp(Tutorial tutorial, Runnable runNextStage) {
        this.tutorial = tutorial;
        this.runNextStage = runNextStage;
    }

    @Override
    public void run() {
        tutorial.focusX = 47;
        tutorial.focusY = 21;
        tutorial.focusScale = 1f;
        tutorial.focusActive = true;
        tutorial.tutorialBuildMask.addTiles(41, 21, 6, 4);
        // runNextStage is not run here; it is handed to the mask together with the residential
        // zone condition.
        tutorial.tutorialBuildMask.setCondition(tutorial.tutorialBuildMask.getZoneCondition(Zone.RESIDENTIAL),
                runNextStage);
        // Auto roads for zones stay off until Build01SetDown switches them back on.
        Settings.autoRoadForZones = false;
        tutorial.date.speed = 2;
        TutorialButtonFilter buttonFilter = new TutorialButtonFilter();
        buttonFilter.addButton("cmdZoneCollector", true, null);
        buttonFilter.addButton("cmdSelectableSelect$zoneresidential", true, null);
        tutorial.gui.setFilter(buttonFilter);
    }
}
