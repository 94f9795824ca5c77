/*
 * Advances once the building in user_building is no longer in construction; user_building must be
 * non-null whenever this runs.
 */
package info.zenromex.theotown.theotownmod.tutorial;

public final class Build09Update implements Runnable {
    final Tutorial tutorial;

    public Build09Update(Tutorial tutorial) {
        this.tutorial = tutorial;
    }

    @Override
    public void run() {
        if (!tutorial.user_building.inConstruction()) {
            tutorial.setStageDown();
            tutorial.currentStage++;
            tutorial.setStageUp();
        }
    }
}
