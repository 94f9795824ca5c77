package info.zenromex.theotown.theotownmod.tutorial;

public final class Build03Update implements Runnable {
    final Tutorial tutorial;

    public Build03Update(Tutorial tutorial) {
        this.tutorial = tutorial;
    }

    @Override
    public void run() {
        // Advances only once the first survey property has a building. That building is kept for
        // Build030SetUp to focus on.
        tutorial.user_building = tutorial.management.buildingSurvey.properties[0].building;
        if (tutorial.user_building != null) {
            tutorial.setStageDown();
            tutorial.currentStage++;
            tutorial.setStageUp();
        }
    }
}
