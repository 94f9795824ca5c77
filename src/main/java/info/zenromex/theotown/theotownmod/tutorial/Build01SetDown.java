package info.zenromex.theotown.theotownmod.tutorial;

import info.zenromex.theotown.theotownmod.resources.Settings;

public final class Build01SetDown implements Runnable {
    final Tutorial tutorial;

    public Build01SetDown(Tutorial tutorial) {
        this.tutorial = tutorial;
    }

    @Override
    public void run() {
        // Turns back on the auto roads that Build01SetUp switched off, and returns to the default
        // tool.
        Settings.autoRoadForZones = true;
        tutorial.city.applyComponent(tutorial.city.defaultTool);
    }
}
