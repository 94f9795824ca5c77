/*
 * Advances once the city has an energy building. The first one found is stored in user_building.
 * setStageDown is called before currentStage is raised by one, and setStageUp after it.
 */
package info.zenromex.theotown.theotownmod.tutorial;

import info.zenromex.theotown.theotownmod.draft.BuildingType;

public final class Build04Update implements Runnable {
    final Tutorial tutorial;

    public Build04Update(Tutorial tutorial) {
        this.tutorial = tutorial;
    }

    @Override
    public void run() {
        tutorial.user_building = tutorial.city.buildings.getBuildingsOfType(BuildingType.ENERGY).get(0);
        if (tutorial.user_building != null) {
            tutorial.setStageDown();
            tutorial.currentStage++;
            tutorial.setStageUp();
        }
    }
}
