package info.zenromex.theotown.theotownmod.tutorial;

import info.zenromex.theotown.theotownmod.map.IsoConverter;

public final class Start02Update implements Runnable {
    final Tutorial tutorial;

    public Start02Update(Tutorial tutorial) {
        this.tutorial = tutorial;
    }

    @Override
    public void run() {
        IsoConverter iso = tutorial.city.iso;
        // Holds the scale at 1 on every call. Advances once either shift axis has moved more than
        // 10 from the values in Start02SetUp. Example: from 100,50 to 105,62 gives 12.
        iso.setAbsScale(1f, 1f);
        if (Math.max(Math.abs(tutorial.user_x - iso.absShiftX), Math.abs(tutorial.user_y - iso.absShiftY)) > 10) {
            tutorial.setStageDown();
            tutorial.currentStage++;
            tutorial.setStageUp();
        }
    }
}
