package info.zenromex.theotown.theotownmod.tutorial;

public final class Tutorial$17 implements Runnable {
    final Tutorial tutorial;

    public Tutorial$17(Tutorial tutorial) {
        this.tutorial = tutorial;
    }

    @Override
    public void run() {
        // Advances only once the first survey property has a building. That building is kept for
        // Tutorial$19 to focus on.
        tutorial.user_building = tutorial.management.buildingSurvey.properties[0].building;
        if (tutorial.user_building != null) {
            tutorial.setStageDown();
            tutorial.currentStage++;
            tutorial.setStageUp();
        }
    }
}
