/*
 * Sets up the industrial zone stage. It focuses on 48, 48 at scale 1, turns auto roads for zones
 * off, adds a block of tiles at 48, 48 to the build mask and arms the industrial zone condition to
 * start runNextStage. It then allows the zone buttons, plus the RCI button with false as its flag.
 */
package info.zenromex.theotown.theotownmod.tutorial;

import info.zenromex.theotown.theotownmod.map.Zone;
import info.zenromex.theotown.theotownmod.resources.Settings;
import info.zenromex.theotown.theotownmod.stages.CityInfoStage;

public final class Build17SetUp implements Runnable {
    final Tutorial tutorial;
    final Runnable runNextStage;

    public Build17SetUp(Tutorial tutorial, Runnable runNextStage) {
        this.tutorial = tutorial;
        this.runNextStage = runNextStage;
    }

    @Override
    public void run() {
        tutorial.focusX = 48;
        tutorial.focusY = 48;
        tutorial.focusScale = 1f;
        tutorial.focusActive = true;
        // Auto roads for zones stay off until Build17SetDown switches them back on.
        Settings.autoRoadForZones = false;
        tutorial.tutorialBuildMask.addTiles(48, 48, 4, 4);
        tutorial.tutorialBuildMask.setCondition(tutorial.tutorialBuildMask.getZoneCondition(Zone.INDUSTRIAL),
                runNextStage);
        TutorialButtonFilter buttonFilter = new TutorialButtonFilter();
        buttonFilter.addButton("cmdZoneCollector", true, null);
        buttonFilter.addButton("cmdSelectableSelect$zoneindustrial", true, null);
        buttonFilter.addButton("cmdRCI", false, null);
        tutorial.gui.setFilter(buttonFilter);
        // When a CityInfoStage is on top of the game stack, this close-only filter replaces the
        // zone filter installed just above. The mask, condition, focus and auto road setting set
        // earlier stay in place.
        if (tutorial.gameStack.peek() instanceof CityInfoStage) {
            TutorialButtonFilter closeOnlyFilter = new TutorialButtonFilter();
            closeOnlyFilter.addButton("cmdClose", true, null);
            tutorial.gui.setFilter(closeOnlyFilter);
        }
    }
}
