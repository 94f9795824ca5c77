/*
 * Sets up the commercial zone stage. It turns auto roads for zones off, adds a block of tiles at
 * 48, 21 to the build mask and arms the mask's commercial zone condition to start runNextStage. It
 * then allows only the zone buttons and focuses on 49, 22 at scale 1.
 */
package info.zenromex.theotown.theotownmod.tutorial;

import info.zenromex.theotown.theotownmod.map.Zone;
import info.zenromex.theotown.theotownmod.resources.Settings;
import info.zenromex.theotown.theotownmod.stages.CityInfoStage;

public final class Build16SetUp implements Runnable {
    final Tutorial tutorial;
    final Runnable runNextStage;

    public Build16SetUp(Tutorial tutorial, Runnable runNextStage) {
        this.tutorial = tutorial;
        this.runNextStage = runNextStage;
    }

    @Override
    public void run() {
        // Auto roads for zones stay off until Build16SetDown switches them back on.
        Settings.autoRoadForZones = false;
        tutorial.tutorialBuildMask.addTiles(48, 21, 4, 4);
        tutorial.tutorialBuildMask.setCondition(tutorial.tutorialBuildMask.getZoneCondition(Zone.COMMCERCIAL),
                runNextStage);
        TutorialButtonFilter buttonFilter = new TutorialButtonFilter();
        buttonFilter.addButton("cmdZoneCollector", true, null);
        buttonFilter.addButton("cmdSelectableSelect$zonecommercial", true, null);
        tutorial.gui.setFilter(buttonFilter);
        // When a CityInfoStage is on top of the game stack, this close-only filter replaces the
        // zone filter installed just above, so only the close button is allowed. The build mask,
        // condition and focus set in this method stay in place.
        if (tutorial.gameStack.peek() instanceof CityInfoStage) {
            TutorialButtonFilter closeOnlyFilter = new TutorialButtonFilter();
            closeOnlyFilter.addButton("cmdClose", true, null);
            tutorial.gui.setFilter(closeOnlyFilter);
        }
        tutorial.focusX = 49;
        tutorial.focusY = 22;
        tutorial.focusScale = 1f;
        tutorial.focusActive = true;
    }
}
