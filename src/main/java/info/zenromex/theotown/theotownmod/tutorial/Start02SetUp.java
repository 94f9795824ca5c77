package info.zenromex.theotown.theotownmod.tutorial;

import info.zenromex.theotown.theotownmod.map.IsoConverter;

public final class Start02SetUp implements Runnable {
    final Tutorial tutorial;

    public Start02SetUp(Tutorial tutorial) {
        this.tutorial = tutorial;
    }

    @Override
    public void run() {
        // Records the camera shift and scale. Start02Update compares against the shift.
        IsoConverter iso = tutorial.city.iso;
        tutorial.user_x = iso.absShiftX;
        tutorial.user_y = iso.absShiftY;
        tutorial.user_z = iso.absScaleX;
    }
}
