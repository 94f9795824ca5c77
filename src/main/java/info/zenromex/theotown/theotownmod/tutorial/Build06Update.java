/*
 * Reads the building on survey property index 1 into user_building on every call, even when the
 * check fails. The stage advances only when that building is not null and hasPower is true;
 * Build07SetUp then focuses on it.
 */
package info.zenromex.theotown.theotownmod.tutorial;

import info.zenromex.theotown.theotownmod.map.components.BuildingSurvey;

public final class Build06Update implements Runnable {
    final Tutorial tutorial;

    public Build06Update(Tutorial tutorial) {
        this.tutorial = tutorial;
    }

    @Override
    public void run() {
        BuildingSurvey survey = tutorial.management.buildingSurvey;
        tutorial.user_building = survey.properties[1].building;
        if (tutorial.user_building != null && tutorial.user_building.hasPower) {
            tutorial.setStageDown();
            tutorial.currentStage++;
            tutorial.setStageUp();
        }
    }
}
