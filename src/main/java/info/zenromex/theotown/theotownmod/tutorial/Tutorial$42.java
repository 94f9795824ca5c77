package info.zenromex.theotown.theotownmod.tutorial;

import info.zenromex.theotown.theotownmod.resources.Settings;

public final class Tutorial$42 implements Runnable {
    final Tutorial tutorial;

    public Tutorial$42(Tutorial tutorial) {
        this.tutorial = tutorial;
    }

    @Override
    public void run() {
        // Turns back on the auto roads switched off by Tutorial$41, and returns to the default
        // tool.
        Settings.autoRoadForZones = true;
        tutorial.city.applyComponent(tutorial.city.defaultTool);
    }
}
